/*
 * Drives anonymous, Facebook and Google login and falls back to a cached login result when the
 * device is offline or the login request fails. doLoginAction checks connectivity first: offline,
 * handleNetworkInvalidedLogin works out a cache key (the app id, or the platform user id from
 * Facebook or Google auth) and handleLoginCache answers from LoginCacheManager; online, it
 * dispatches platform login with an extra Bundle. requestFacebookLogin and requestGoogleLogin
 * build signed parameter bundles for requestServerByCoroutine, and the overridden
 * handleLoginFailed and handleNetError hooks handle failures. The UserInformation and
 * SDKInformation singletons, the type saved by GlobalLoginDao and LoginCacheManager are the shared
 * state, and logout rewrites that saved type from the cached types that remain.
 */
package com.lanrato.riversdk.login2

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.lanrato.riversdk.auth.AuthListener
import com.lanrato.riversdk.response.ApiResponse
import com.lanrato.riversdk.bind.AccountManager
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.loginbase.LoginTypeUtils
import com.lanrato.riversdk.globallogin.GlobalLoginDao
import com.lanrato.riversdk.global.login.view.dialog.WelcomeDialog
import com.lanrato.riversdk.cache.CacheManager
import com.lanrato.riversdk.login.LoginCache
import com.lanrato.riversdk.login.LoginCacheManager
import com.lanrato.riversdk.userdata.GlobalUserInformation
import com.lanrato.riversdk.NetworkUtils
import com.lanrato.riversdk.StringUtils
import com.lanrato.riversdk.TimeUtils2
import com.lanrato.riversdk.domain.DomainUrls
import com.lanrato.riversdk.SignUtils2

import org.json.JSONObject

class LeisureLoginManager : BaseLoginManager() {

    override fun doLoginAction(
        activity: Activity,
        loginType: UserType,
        dataBundle: DataBundle?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.i(TAG3, "doLoginAction")

        //记录当前的登录类型
        UserInformation.getInstance().curUserType = loginType
        // Offline login never reaches chooseLoginOrReportAction or the server; it goes to the
        // cache path with code 10001 and returns early.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            val networkErrorMsg = ResourceUtils.getString(activity, "g1_network_error_notice")
            handleNetworkInvalidedLogin(activity, loginType, dataBundle,
                10001, networkErrorMsg, callback)
            return
        }

        LogHelper.i(TAG3, "doLoginAction chooseLoginOrReportAction")
        chooseLoginOrReportAction(loginType)

        // The lambda captures activity, loginType and callback, so each platform branch only has
        // to supply its extra Bundle.
        val loginWithExtra = {
            extra: Bundle? -> dispatchLoginWithExtra(activity, loginType, extra, callback)
        }

        when(loginType) {
            UserType.ANYNOMOUS_TYPE -> {
                loginAnonymously(activity, callback)
            }
            UserType.FACEBOOK_TYPE -> {
                // The flag defaults to false when the config key is absent.
                val isExtendPermission = SDKInformation.getInstance().dataBundle.getBoolData(
                    "RiverSDK.FB.ExtendPermissions",
                    false)
                // The caller's Bundle is used when a DataBundle was passed, else an empty Bundle,
                // so the caller's own entries travel with the flag.
                val extra: Bundle = dataBundle?.data ?: Bundle()
                extra.putBoolean("FB_EXTEND_PERMISSIONS", isExtendPermission)

                markPlatformLoginStart(loginType)
                loginWithExtra(extra)
            }
            UserType.GOOGLE_TYPE -> {
                // The library choice is read from saved settings, stored globally and also sent as
                // the GOOGLE_LOGIN_LIB extra.
                val googleLoginLib = GlobalUserInformation.loadSettings(activity).googleLoginLib
                GlobalUserInformation.setGoogleLoginLib(googleLoginLib)

                val extra: Bundle = dataBundle?.data ?: Bundle()
                extra.putString("GOOGLE_LOGIN_LIB", googleLoginLib)

                markPlatformLoginStart(loginType)
                loginWithExtra(extra)
            }
            else -> {
                // Any other type, such as NORMAL_TYPE, fails at once with code 0 and a message
                // made of the type name plus " Login Unsupported!!!".
                callback.onFailure(0, loginType.getName() + " Login Unsupported!!!")
            }
        }
    }

    override fun onAnonymousLoginHook(activity: Activity,
        callback: ResultCallback2<Map<String, String>>) {
        // Auto-login entry point: it turns the saved login type into a UserType and runs the
        // normal doLoginAction path with it.
        LogHelper.i(TAG3, "autoLogin")
        //根据记录的登录类型进行自动登录
        val userTypeStr = GlobalLoginDao.getUserType(activity)
        var userType = UserType.toUserType(userTypeStr)
        // The check uses the raw saved string, so an empty or NULL_TYPE value overrides whatever
        // toUserType returned.
        if (StringUtils.isEmpty(userTypeStr) || UserType.NULL_TYPE.toString() == userTypeStr) {
            userType = UserType.ANYNOMOUS_TYPE
        } else if (userType == UserType.MIGRATE_CODE) {//容错处理 如果用户存储个migrateCode到SP里面;如果SP里面取出来是migrateCode 则更正登录类型为匿名登录type
            userType = UserType.ANYNOMOUS_TYPE
            // The corrected type is saved, so later auto-logins read ANYNOMOUS_TYPE directly.
            GlobalLoginDao.setLoginType(activity, userType)
        }
        // A null DataBundle means each platform branch starts from an empty extra Bundle.
        doLoginAction(activity, userType, null, callback)
    }

    /**
     * No welcome dialog is shown and the callback is never called.
     */
    override fun showWelcomeDialog(activity: Activity?, callback: WelcomeDialog.Callback?) {}

    /**
     * 按Google登录库获取账号信息后处理缓存登录
     */
    private fun dispatchLogin(activity: Activity, loginType: UserType,
        dataBundle: DataBundle?, errorCode: Int, errorMsg: String,
        callback: ResultCallback2<Map<String, String>>?) {
        // The library falls back to "1" when there is no bundle or no GOOGLE_LOGIN_LIB entry; any
        // other value, such as "2", takes the other-library path.
        val googleLoginLib = if (dataBundle != null) {
            dataBundle.getStringData("GOOGLE_LOGIN_LIB", "1")
        } else {
            "1"
        }

        val applicationContext = activity.applicationContext
        // Only success is overridden: the Google "userId" becomes the cache key for
        // handleLoginCache, together with the original error code and message.
        val bundleCallback = object : LoginTypeUtils.BundleCallbackBase(applicationContext, callback) {
            override fun onSuccess(data: Bundle) {
                val uniqueId = data.getString("userId")
                handleLoginCache(activity, loginType, uniqueId, dataBundle, errorCode, errorMsg, callback)
            }
        }

        if (googleLoginLib == "1") {
            requestGoogleAuth(activity, 0, bundleCallback)
        } else {
            requestGoogleAuthWithOtherLib(activity, 0, bundleCallback)
        }
    }

    /**
     * 处理缓存登录
     */
    private fun handleNetworkInvalidedLogin(activity: Activity, loginType: UserType,
        dataBundle: DataBundle?, errorCode: Int, errorMsg: String,
        callback: ResultCallback2<Map<String, String>>?) {

        LogHelper.i(TAG3, "handleNetworkInvalidedLogin")
        val applicationContext = activity.applicationContext
        // The cache fallback is on unless "RiverSDK.OpenLoginCache" is set to false; when it is
        // off, the caller gets onError with the original code, e.g. 10001.
        val isOpenLoginCache = SDKInformation.getInstance().dataBundle
            .getBoolData("RiverSDK.OpenLoginCache", true)
        if (!isOpenLoginCache) {
            LogHelper.d(TAG3, "handleNetworkInvalidedLogin use cache not open!!")
            callback?.onError(errorCode, errorMsg)
            return
        }

        when(loginType) {
            // Anonymous login has no platform user id, so the cache is keyed by the app id.
            UserType.ANYNOMOUS_TYPE -> {
                val appId = SDKInformation.getInstance().appId
                handleLoginCache(activity, loginType, appId, dataBundle, errorCode, errorMsg, callback)
            }
            UserType.FACEBOOK_TYPE -> {
                val data = dataBundle?.data ?: Bundle()
                // Facebook auth is asked only for the "userId" that keys the cache; no server
                // login request follows.
                requestFacebookAuth(activity, 0, data, object : AuthListener<Bundle> {
                    override fun onSuccess(data1: Bundle) {
                        val uniqueId = data1.getString("userId")
                        handleLoginCache(activity, loginType, uniqueId, dataBundle, errorCode, errorMsg, callback)
                    }

                    override fun onCancel() {
                        val cancelMsg = ResourceUtils.getString(applicationContext, "r1_user_cancel")
                        // A user cancel is reported as a failure with code -1 and the
                        // "r1_user_cancel" text.
                        onFailure(-1, cancelMsg)
                    }

                    // Errors are reported as plain failures, and the extra map is dropped.
                    override fun onError(code: Int, msg: String, ex: MutableMap<String, String>) {
                        onFailure(code, msg)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        callback?.onFailure(code, msg)
                    }
                })
            }
            UserType.GOOGLE_TYPE -> {
                dispatchLogin(activity, loginType, dataBundle, errorCode, errorMsg, callback)
            }
            else -> {
                // Any other type is reported as a cancel with code -1, not as an unsupported type.
                val cancelMsg = ResourceUtils.getString(applicationContext, "r1_user_cancel")
                callback?.onFailure(-1, cancelMsg)
            }
        }
    }

    /**
     * 处理缓存登录逻辑.
     */
    fun handleLoginCache(activity: Activity, type: UserType, uniqueId: String?,
        bundle: DataBundle?, errorCode: Int, errorMsg: String?,
        callback: ResultCallback2<Map<String, String>>?) {

        LogHelper.d("LeisureLoginImpl",
            "handleLoginCache activity=$activity type=$type uniqueId=$uniqueId bundle=$bundle "
                + "errorCode=$errorCode errorMsg=$errorMsg callback=$callback")
        LogHelper.i(TAG3, "handleLoginCache")

        // The lookup is keyed by type and uniqueId, and a null uniqueId is passed through as is.
        val loginCache: LoginCache? = LoginCacheManager.getLoginCache(type, uniqueId)
        if (loginCache != null) {
            val loginResult = loginCache.loginResult
            LogHelper.d(TAG3, "use cache:${StringUtils.toJson(loginCache)}")
            // The cached entry's own loginType is reported, and the final true marks the success
            // as coming from the cache.
            handleCallbackSuccess(activity, loginCache.loginType, uniqueId, loginResult, callback, true)
            // The cache login is recorded only after the success callback, together with the error
            // message that caused the fallback.
            LoginCacheManager.recordCacheLogin(uniqueId, type, errorMsg, loginCache)
        } else {
            // On a cache miss the caller gets the original network error code and message.
            callback?.onError(errorCode, errorMsg)
        }
    }

    override fun requestFacebookLogin(activity: Activity, userId: String?, accessToken: String?,
        businessToken: String?, isAutoLogin: Boolean,
        loginCallback: ResultCallback2<Map<String, String>>) {

        // Records "fb" as the third platform on the shared UserInformation before the request is
        // built.
        UserInformation.getInstance().thirdPlatform = "fb"
        val type = UserType.FACEBOOK_TYPE
        val timeStamp = TimeUtils2.currentTimestamp()
        val appId = SDKInformation.getInstance().configDataMap
            .getStringData("FACEBOOK_APP_ID")
        val gameCode = SDKInformation.getInstance().configDataMap
            .getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap
            .getStringData("PRODUCTID")
        val autoLoginId = buildAutoLoginId(activity)
        val secretKey = SDKInformation.getInstance().configDataMap
            .getStringData("SECRETKEY")
        val userIdFromSdk = UserInformation.getInstance().userId
        // The secret key is part of the signed string but is not sent in the request. The order
        // appId, businessToken, accessToken, uid, gameCode, timeStamp, secret is part of the
        // signature, so reordering it changes sign. A null piece is concatenated as "null".
        val orgStr = appId + businessToken + accessToken + userIdFromSdk + gameCode + timeStamp + secretKey
        val sign = SignUtils2.sign(orgStr)

        // The capacity of 9 matches the nine entries put below.
        val fbParams = Bundle(9)
        fbParams.putString("autoLoginId", autoLoginId)
        fbParams.putString("uid", userIdFromSdk)
        fbParams.putString("accessToken", accessToken)
        fbParams.putString("appId", appId)
        fbParams.putString("businessToken", businessToken)
        fbParams.putString("timeStamp", timeStamp)
        fbParams.putString("gameCode", gameCode)
        fbParams.putString("gameId", gameId)
        fbParams.putString("sign", sign)
        requestServerByCoroutine(
            activity = activity,
            url = DomainUrls.riverFacebookLoginCasualUrl,
            fbParams,
            type,
            userId,
            loginCallback
        )
    }

    override fun requestGoogleLogin(activity: Activity, userId: String?, authCode: String?,
        idToken: String?, isAutoLogin: Boolean,
        loginCallback: ResultCallback2<Map<String, String>>) {

        // Records "google" as the third platform on the shared UserInformation before the request
        // is built.
        UserInformation.getInstance().thirdPlatform = "google"

        val type = UserType.GOOGLE_TYPE
        val timeStamp = TimeUtils2.currentTimestamp()
        val appId = SDKInformation.getInstance().configDataMap
            .getStringData("FACEBOOK_APP_ID")
        val gameCode = SDKInformation.getInstance().configDataMap
            .getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap
            .getStringData("PRODUCTID")
        val autoLoginId = buildAutoLoginId(activity)
        val secretKey = SDKInformation.getInstance().configDataMap
            .getStringData("SECRETKEY")
        val userIdFromSdk = UserInformation.getInstance().userId
        // The signed order here is appId, idToken, authCode, uid, gameCode, timeStamp, secret,
        // with secretKey again left out of the request.
        val orgStr = appId + idToken + authCode + userIdFromSdk + gameCode + timeStamp + secretKey
        val sign = SignUtils2.sign(orgStr)

        // The capacity of 8 matches the eight entries put below.
        val googleParams = Bundle(8)
        googleParams.putString("uid", userIdFromSdk)
        googleParams.putString("code", authCode)
        googleParams.putString("autoLoginId", autoLoginId)
        googleParams.putString("idToken", idToken)
        googleParams.putString("timeStamp", timeStamp)
        googleParams.putString("gameCode", gameCode)
        googleParams.putString("gameId", gameId)
        googleParams.putString("sign", sign)

        requestServerByCoroutine(
            activity = activity,
            url = DomainUrls.googleLoginCasualUrl,
            requestBundle = googleParams,
            type,
            userId,
            loginCallback
        )
    }

    override fun handleLoginFailed(activity: Activity, type: UserType, isRegister: Boolean,
        code: Int, msg: String, data: JSONObject?,
        callback: ResultCallback2<Map<String, String>>) {

        // Tracking always uses 10002 whatever the server code is, and a login failure is tracked
        // twice, the second time with the step name "request_login_api".
        if (isRegister) {
            RiverDataMonitor.getInstance().trackRegisterFailed(10002, msg)
        } else {
            RiverDataMonitor.getInstance().trackLoginFailed(type, 10002, msg)
            RiverDataMonitor.getInstance().trackLoginFailed(
                type, "request_login_api", 10002, msg)
        }

        val wrapCall = wrapCallback(code, msg, data, callback)
        if (data != null) {
            val errorCodeV1 = data.optString("ERROR_CODE")
            // The branches below test the type saved by GlobalLoginDao, not the type parameter of
            // this failed request.
            val lastType = UserType.toUserType(GlobalLoginDao.getUserType(activity))

            // ERROR_CODE "1" on a third-party saved type is handed to handleLoginErrorCode, and no
            // other failure handling runs.
            if ("1" == errorCodeV1 && LoginTypeUtils.isThirdPartyType(lastType)) {
                handleLoginErrorCode(activity, lastType, wrapCall)
                return
            }

            val errorCode = data.optString("ERROR_CODE_V2")
            val isAutoLogin = GlobalLoginDao.isAutoLoginV2(activity)
            // With ERROR_CODE_V2 "200", a set auto-login flag is cleared and false is passed on;
            // if the flag is not set, true is passed instead. The flag is therefore used only
            // once.
            if ("200" == errorCode) {
                val isFacebookAutoLogin = if (isAutoLogin) {
                    GlobalLoginDao.setAutoLoginV2(activity, false)
                    false
                } else {
                    true
                }

                handleThirdTypeFailure(activity, lastType, isFacebookAutoLogin, msg, wrapCall)
            } else {
                // Only a password account with code ERROR_CODE_NORMAL_LOGIN_INVALID is marked
                // invalid, and the failure is still reported afterwards.
                if (code == ERROR_CODE_NORMAL_LOGIN_INVALID && lastType == UserType.NORMAL_TYPE) {
                    AccountManager.clearLocalBinding(activity)
                }

                // The caller gets code 0 here, not the original code.
                wrapCall.onFailure(0, msg)
            }
        } else {
            // Without response data, no error-code branch applies and the failure is reported with
            // code 0.
            wrapCall.onFailure(0, msg)
        }
    }

    protected override fun handleNetError(activity: Activity, type: UserType, uniqueId: String?,
        requestEntity: RequestEntity?, errorCode: Int, errorMsg: String,
        callback: ResultCallback2<Map<String, String>>) {

        LogHelper.i(TAG3, "handleCallbackNetError")

        // Same cache switch as in handleNetworkInvalidedLogin, also on by default.
        val isOpenLoginCache =  SDKInformation.getInstance().dataBundle
            .getBoolData("RiverSDK.OpenLoginCache", true)
        if (!isOpenLoginCache) {
            LogHelper.d(TAG3, "handleCallbackNetError use cache not open!!")
            callback.onError(errorCode, errorMsg)
            return
        }

        // Migrate-code logins never fall back to the cache.
        if (type == UserType.MIGRATE_CODE) {
            callback.onError(errorCode, errorMsg)
            return
        }

        val loginCache: LoginCache? = LoginCacheManager.getLoginCache(type, uniqueId)
        if (loginCache != null) {
            val loginResult = loginCache.loginResult
            // The cached result is copied into the request entity and saved before the success
            // callback.
            saveLoginCacheEntry(loginResult, requestEntity)

            LogHelper.d(TAG3, "use cache:${StringUtils.toJson(loginCache)}")
            handleCallbackSuccess(activity, loginCache.loginType, uniqueId,
                loginCache.loginResult, callback, true)
            LoginCacheManager.recordCacheLogin(uniqueId, type, errorMsg, loginCache)
        } else {
            callback.onError(errorCode, errorMsg)
        }
    }

    private fun saveLoginCacheEntry(loginResult: JSONObject, entity: RequestEntity?) {
        // optString gives an empty string for a missing key, e.g. a missing "PID" stores pid as
        // "".
        val dataObj = loginResult.optJSONObject("data")
        if (dataObj != null && entity != null) {
            entity.put("uid", dataObj.optString("UID"))
            entity.put("loginAccount", dataObj.optString("LOGIN_ACCOUNT"))
            entity.put("pid", dataObj.optString("PID"))
            entity.put("originUserType", dataObj.optString("ORIGIN_USER_TYPE"))
            entity.put("registerTime", dataObj.optString("REGISTER_TIME"))
            entity.put("remark", dataObj.optString("REMARK"))
        }

        LogHelper.d(TAG3, "saveLoginCacheEntry: ${StringUtils.toJson(entity)}")
        // The entity is saved under "login" whether or not the cached fields were copied into it.
        CacheManager.getInstance().save("login", entity)
    }

    override suspend fun logout(context: Context, userType: UserType): ApiResponse {
        LogHelper.i(TAG3, "logout userType:${userType.getName()}")
        // Anonymous logins and types with no cache entry return -1 with the "g1_sdk_cancel_text"
        // text, and no logout request is made.
        if (!LoginCacheManager.hasCache(userType) ||
            UserType.ANYNOMOUS_TYPE == userType) {
            val hintMessage = ResourceUtils.getString(context,"g1_sdk_cancel_text")
            return ApiResponse(-1, hintMessage)
        }
        val result = logoutAsync(context, userType)
        if (result.isSuccess()) {
            // The cache for this type is removed only after the logout call succeeds.
            LoginCacheManager.removeCache(context, userType)

            val userId = UserInformation.getInstance().userId
            // The cached types left for the current user decide which login type is saved next.
            // For [ANYNOMOUS_TYPE, GOOGLE_TYPE] GOOGLE_TYPE is chosen; for [ANYNOMOUS_TYPE]
            // anonymous is kept.
            val typeList = LoginCacheManager.getCachedUserTypes(userId)
            val isEmpty = typeList.isEmpty()
            if (!isEmpty) {
                // 取出第一个不为ANYNOMOUS_TYPE的登录方式做为缓存
                val cacheUserType = typeList.find { it != UserType.ANYNOMOUS_TYPE }
                    ?: UserType.ANYNOMOUS_TYPE
                LogHelper.i(TAG3, "logout cacheUserType:${cacheUserType.getName()}")
                GlobalLoginDao.setLoginType(context, cacheUserType)
            } else {
                // With no cached types left, the login state is cleared and the response reports
                // isUidChanged "1".
                clearLoginState(context)
            }
            // The success map carries the logged-out type, the uid-change flag and the remaining
            // cached types, formatted by LoginCacheManager.
            val map = mapOf(
                "USERTYPE" to userType.getName(),
                "isUidChanged" to if (isEmpty) "1" else "0",
                BaseLoginManager.CACHE_LOGIN_TYPES to LoginCacheManager.formatUserTypes(typeList)
            )
            return ApiResponse(1, "success", map)
        } else {
            // A failed logout returns the server result as is and keeps the cache.
            return result
        }
    }

    companion object {
        /**
         * Log tag for this class; the first handleLoginCache log line uses "LeisureLoginImpl"
         * instead.
         */
        private const val TAG3 = "LeisureLoginManagerImpl"
    }
}
