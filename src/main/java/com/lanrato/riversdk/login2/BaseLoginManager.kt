/*
 * Runs the SDK's server login for the account types it knows. Each request method reads the game
 * code, product id and secret key from SDKInformation, signs a fixed concatenation of its fields
 * with SignUtils2, and hands the bundle to requestServerByCoroutine, which posts it from a
 * main-dispatcher coroutine. A reply goes to handleCallbackSuccess: on success it saves user data,
 * bind info and a login cache; on failure handleLoginFailed may re-run the platform login, fall
 * back to guest login, or report a wrapped failure. A thrown request error goes to handleNetError,
 * which may replay a cached reply for the same type and unique id. State is shared through the
 * UserInformation and SDKInformation singletons and GlobalLoginDao flags such as auto-login V2.
 */
package com.lanrato.riversdk.login2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.bind.AccountManager
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.SignUtils2
import com.lanrato.riversdk.twitterweb.TwitterLoginHandler
import com.lanrato.riversdk.dialog.CustomDialogManager
import com.lanrato.riversdk.domain.DomainUrls
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.global.login.view.GlobalPlatformLoginDialog
import com.lanrato.riversdk.global.login.view.dialog.WelcomeDialog
import com.lanrato.riversdk.globallogin.GlobalLoginDao
import com.lanrato.riversdk.login.LoginCache
import com.lanrato.riversdk.login.LoginCacheManager
import com.lanrato.riversdk.login4.PgsLoginManager
import com.lanrato.riversdk.loginbase.LoginTypeUtils
import com.lanrato.riversdk.logintype.LoginTypeChecker
import com.lanrato.riversdk.presenter.LoginPresenter
import com.lanrato.riversdk.request.NetRequestManager
import com.lanrato.riversdk.response.ApiResponse
import com.lanrato.riversdk.response.LoginResultCallback
import com.lanrato.riversdk.userdata.GlobalUserInformation
import com.lanrato.riversdk.ApplicationIdReader
import com.lanrato.riversdk.DeviceInfo
import com.lanrato.riversdk.NetworkUtils
import com.lanrato.riversdk.StringUtils
import com.lanrato.riversdk.TaskExecutor
import com.lanrato.riversdk.TimeUtils2
import com.lanrato.riversdk.weblogin.FacebookWebLogin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.HashMap
import java.util.LinkedHashMap
import kotlin.coroutines.suspendCoroutine

/**
 * 登录的基类
 */
abstract class BaseLoginManager : LoginTypeUtils() {
    /**
     * Codes and keys shared with subclasses and callers. Within this class, the account locked and
     * changed codes are compared in handleCallbackSuccess, the normal-login-invalid code in
     * handleLoginFailed, the two retry codes in the Twitter and Facebook failure handlers, and the
     * request and result codes in onActivityResult.
     */
    companion object {

        /**
         * Compared with the code passed to handleLoginFailed. When it matches for a NORMAL_TYPE
         * login, the local account binding is cleared before the failure is reported.
         */
        const val ERROR_CODE_NORMAL_LOGIN_INVALID = -900209
        /**
         * Given to onLoginStatusChanged when the server's ERROR_CODE is the text "300" on a
         * GOOGLE_GAME_TYPE login. The check compares text; this int is what the hook receives.
         */
        const val ERROR_CODE_GOOGLE_GAME_RETRY = 300

        /**
         * Like ERROR_CODE_ACCOUNT_LOCKED, this is matched against the reply's "error_code". Either
         * one makes handleCallbackSuccess keep the login cache and report this code instead of the
         * "result" value.
         */
        const val ERROR_CODE_ACCOUNT_CHANGED = -901201
        const val ERROR_CODE_ACCOUNT_LOCKED = -901301

        const val ERROR_CODE_SESSION_EXPIRED = -900245


        /**
         * Key in the success map. Its value is "0" when the new UID equals the preUid kept in
         * UserInformation, and "1" otherwise.
         */
        const val KEY_IS_UID_CHANGED = "isUidChanged"

        const val TAG = "GlobalBaseLoginManager"

        const val KEY_USER_TYPE = "USERTYPE"

        const val KEY_FB_LOGIN_BEHAVIOR = "FB_LOGINBEHAVIOR"
        /**
         * Key under which handleCallbackSuccess writes the unique id into a Facebook reply's data.
         * handleLoginSuccessCallback copies it back out into the success map.
         */
        const val KEY_FBID = "fbid"

        /**
         * Compared as text with the error code given to handleTwitterFailure. A match clears the
         * Twitter session and starts the platform login again.
         */
        const val TWITTER_RETRY_ERROR_CODE = "89"
        /**
         * Compared as text in handleFacebookFailure. A match logs Facebook out and, after that
         * succeeds, runs the platform login again.
         */
        const val FACEBOOK_RETRY_ERROR_CODE = "190"

        /**
         * Event name tracked when the complete-info screen returns result code 100.
         * EVENT_COMPLETE_USER_INFO travels in the event params under "key".
         */
        const val EVENT_COMPLETE_VN_USER_INFO = "complete_vn_user_info"
        const val EVENT_COMPLETE_USER_INFO = "complete_user_info"
        const val EVENT_SHOW_USERINFO_TIP_DIALOG = "show_userinfo_tip_dialog" // 展示用户信息完善弹框
        const val EVENT_SHOW_TRANSPARENT_VIEW = "show_transparent_view" // 展示透明view

        const val KEY_LOGIN_USERNAME = "LOGIN_USERNAME"
        const val KEY_LOGIN_PWD = "LOGIN_PWD"
        const val KEY_MIGRATE_CODE = "MIGRATE_CODE"

        /**
         * Request codes count up from this base: game login 14136, complete info 14137, proxy
         * 14138 and other 14139. onActivityResult routes by request code alone, so these values
         * must not be reused for other requests on the same activity.
         */
        private const val REQUEST_CODE_BASE = 14135
        const val REQUEST_CODE_GAME_LOGIN = REQUEST_CODE_BASE + 1
        const val REQUEST_CODE_COMPLETE_INFO = REQUEST_CODE_BASE + 2
        const val REQUEST_CODE_PROXY = REQUEST_CODE_BASE + 3
        const val REQUEST_CODE_OTHER = REQUEST_CODE_BASE + 4

        /**
         * Result codes checked only for REQUEST_CODE_GAME_LOGIN. 301 reports a bind success, and
         * 302 reloads the custom dialog config.
         */
        const val RESULT_CODE_BIND = 301
        const val RESULT_CODE_SWITCH = 302

        const val KEY_LOGIN_PLATFORM_ACCOUNT = "LOGIN_PLATFORM_ACCOUNT"
        const val KEY_LOGIN_VERIFY_CODE = "LOGIN_VERIFY_CODE"
        const val KEY_LOGIN_AREA_CODE = "LOGIN_AREA_CODE"
        const val KEY_LOGIN_CHECK_IS_BIND = "LOGIN_CHECK_IS_BIND"
        const val KEY_LOGIN_SUB_NEWS = "LOGIN_SUB_NEWS"
        const val KEY_MIGRATE_CODE_PWD = "MIGRATE_CODE_PWD"

        /**
         * 缓存登录类型的key值
         */
        var CACHE_LOGIN_TYPES: String = "cachedLoginTypes"
    }


    /**
     * Deep-link web login helper, used for Twitter when its loginMode is 2. onActivityResult also
     * forwards REQUEST_CODE_PROXY results to it.
     */
    private val deepLinkLoginHelper = TwitterLoginHandler()

    /**
     * Web proxy login helper, used for Facebook when its loginMode is 2. It is called with the
     * fixed scheme "riversdkproxy".
     */
    private val proxyLoginHelper = FacebookWebLogin()

    override fun requestNaverLogin(
        activity: Activity,
        accessToken: String?,
        isAutoLogin: Boolean,
        loginCallback: ResultCallback2<Map<String, String>>
    ) {
        // The access token is masked in the log, and isAutoLogin is written as 1 or 0.
        LogHelper.d(
            "BaseLoginImpl",
            "requestServerForNaver activity=$activity accessToken=*** isAutoLogin=${if (isAutoLogin) 1 else 0} loginCallback=$loginCallback"
        )
        val platform: String = "naver"
        // The third-platform name is shared singleton state. Every login method here overwrites it
        // before its request, so it names the most recently started login, not necessarily the one
        // whose reply arrives next.
        UserInformation.getInstance().setThirdPlatform(platform)
        val timeStamp = TimeUtils2.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        // Built fresh on each call from the package name and device id; see buildAutoLoginId.
        val autoLoginId = buildAutoLoginId(activity)
        // The concatenation order is part of the signed value, so reordering or adding a field
        // changes the sign. Kotlin's nullable string plus turns a null accessToken into the text
        // "null" inside the signed string.
        val sign = SignUtils2.sign(accessToken + gameCode + timeStamp + secretKey + autoLoginId)
        // The constructor argument is only an initial capacity hint; six keys are put here.
        val requestBundle = Bundle(8)
        requestBundle.putString("autoLoginId", autoLoginId)
        requestBundle.putString("accessToken", accessToken)
        requestBundle.putString("timeStamp", timeStamp)
        requestBundle.putString("gameCode", gameCode)
        requestBundle.putString("gameId", gameId)
        requestBundle.putString("sign", sign)

        val loginUrl: String = DomainUrls.naverLoginUrl
        // NAVER_TYPE decides how the reply is saved. The empty unique id becomes the cache key on
        // success and the lookup key when handleNetError looks for a cached reply.
        requestServerByCoroutine(activity, loginUrl, requestBundle, UserType.NAVER_TYPE, "", loginCallback)

    }

    /**
     * Same flow as Naver, with platform "line". The LINE userId is neither sent nor signed; it is
     * only the login cache key passed to requestServerByCoroutine.
     */
    override fun requestLineLogin(activity: Activity, userId: String?, accessToken: String?, isAutoLogin: Boolean, loginCallback: ResultCallback2<Map<String, String>>) {
        LogHelper.d("BaseLoginImpl", "requestServerForLine activity=$activity userId=$userId accessToken=*** isAutoLogin=${if (isAutoLogin) 1 else 0} loginCallback=$loginCallback")
        UserInformation.getInstance().setThirdPlatform("line")

        val timeStamp = TimeUtils2.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val autoLoginId = buildAutoLoginId(activity)
        // Signed text: accessToken, gameCode, timeStamp, secret key, autoLoginId, in that order.
        val sign: String = SignUtils2.sign(accessToken + gameCode + timeStamp + secretKey + autoLoginId)

        val requestBundle = Bundle(8)
        requestBundle.putString("autoLoginId", autoLoginId)
        requestBundle.putString("accessToken", accessToken)
        requestBundle.putString("timeStamp", timeStamp)
        requestBundle.putString("gameCode", gameCode)
        requestBundle.putString("gameId", gameId)
        requestBundle.putString("sign", sign)

        val loginUrl: String = DomainUrls.lineLoginUrl
        requestServerByCoroutine(activity, loginUrl, requestBundle, UserType.LINE_TYPE, userId, loginCallback)
    }

    /**
     * Unlike the token-based platforms, the signature covers vkUserId instead of the access token
     * and leaves out autoLoginId, though both are still sent. vkUserId is also the cache key.
     */
    override fun requestVkLogin(activity: Activity, accessToken: String?, vkUserId: String?, isAutoLogin: Boolean, loginCallback: ResultCallback2<Map<String, String>>) {
        LogHelper.d("BaseLoginImpl", "requestServerForVK activity=$activity accessToken=*** vkUserId=$vkUserId isAutoLogin=${if (isAutoLogin) 1 else 0} loginCallback=$loginCallback")
        UserInformation.getInstance().setThirdPlatform("vk")

        val timeStamp = TimeUtils2.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val autoLoginId = buildAutoLoginId(activity)
        // Example: for vkUserId "7", gameCode "g" and timeStamp "100", the text signed is "7g100"
        // followed by the secret key.
        val sign: String = SignUtils2.sign(vkUserId + gameCode + timeStamp + secretKey)

        val requestBundle = Bundle(8)
        requestBundle.putString("autoLoginId", autoLoginId)
        requestBundle.putString("accessToken", accessToken)
        requestBundle.putString("vkUid", vkUserId)
        requestBundle.putString("timeStamp", timeStamp)
        requestBundle.putString("gameCode", gameCode)
        requestBundle.putString("gameId", gameId)
        requestBundle.putString("sign", sign)

        val requestUrl = DomainUrls.vkLoginUrl
        requestServerByCoroutine(activity, requestUrl, requestBundle, UserType.VK_TYPE, vkUserId, loginCallback)
    }

    /**
     * The four Huawei player values come from the caller. The app id comes from the SDK dataBundle
     * under the HMS app id key, not from configDataMap.
     */
    override fun requestHuaweiLogin(activity: Activity, ts: String?, playerId: String?, playerLevel: String?, playerSign: String?, isAutoLogin: Boolean,
                                    loginCallback: ResultCallback2<Map<String, String>>) {
        LogHelper.d(
            "BaseLoginImpl",
            "requestServerForHuawei activity=$activity ts=$ts playerId=$playerId playerLevel=$playerLevel playerSign=*** isAutoLogin=${if (isAutoLogin) 1 else 0} loginCallback=$loginCallback"
        )
        UserInformation.getInstance().setThirdPlatform("huawei")
        val timeStamp = TimeUtils2.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val autoLoginId = buildAutoLoginId(activity)

        // A missing app id is still concatenated into the signed text and put into the bundle as
        // whatever getStringData returns.
        val appId = SDKInformation.getInstance().dataBundle.getStringData("com.huawei.hms.client.appid")

        // Ten values are signed in this order: app id, ts, playerId, playerLevel, playerSign,
        // gameCode, timeStamp, secret key, autoLoginId. Each one is also sent, which is why the
        // bundle is sized for ten.
        val sign: String =
            SignUtils2.sign(appId + ts + playerId + playerLevel + playerSign + gameCode + timeStamp + secretKey + autoLoginId)

        val requestBundle = Bundle(10)
        requestBundle.putString("autoLoginId", autoLoginId)
        requestBundle.putString("appId", appId)
        requestBundle.putString("ts", ts)
        requestBundle.putString("playerId", playerId)
        requestBundle.putString("playerLevel", playerLevel)
        requestBundle.putString("playerSign", playerSign)
        requestBundle.putString("timeStamp", timeStamp)
        requestBundle.putString("gameCode", gameCode)
        requestBundle.putString("gameId", gameId)
        requestBundle.putString("sign", sign)
        val loginUrl = DomainUrls.huaweiLoginUrl

        // playerId is the cache key for this Huawei login.
        requestServerByCoroutine(activity, loginUrl, requestBundle, UserType.HUAWEI_TYPE, playerId, loginCallback)
    }


    /**
     * Both Google credentials are signed, authCode first and then idToken. A null value enters the
     * signed text as "null". userId is not sent; it only keys the login cache.
     */
    public override fun requestGoogleLogin(activity: Activity, userId: String?, authCode: String?, idToken: String?, isAutoLogin: Boolean,
                                           loginCallback: ResultCallback2<Map<String, String>>) {
        LogHelper.d(
            "BaseLoginImpl",
            "requestServerForGoogle activity=$activity userId=$userId authCode=*** idToken=*** isAutoLogin=${if (isAutoLogin) 1 else 0} loginCallback=$loginCallback"
        )

        val platform = "google"
        UserInformation.getInstance().setThirdPlatform(platform)

        val timeStamp = TimeUtils2.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val autoLoginId = buildAutoLoginId(activity)
        val sign: String = SignUtils2.sign(authCode + idToken + gameCode + timeStamp + secretKey + autoLoginId)

        val requestBundle = Bundle(8)
        requestBundle.putString("code", authCode) // Google的授权Code
        requestBundle.putString("autoLoginId", autoLoginId)
        requestBundle.putString("idToken", idToken) // Google的token
        requestBundle.putString("timeStamp", timeStamp)
        requestBundle.putString("gameCode", gameCode)
        requestBundle.putString("gameId", gameId)
        requestBundle.putString("sign", sign)

        val loginUrl = DomainUrls.googleLoginUrl
        requestServerByCoroutine(activity, loginUrl, requestBundle, UserType.GOOGLE_TYPE, userId, loginCallback)
    }

    /**
     * Play Games login writes no debug log. Only pgsId, gameCode, timeStamp and secret key are
     * signed; autoLoginId and serverAuthToken are sent outside the signature. Because the type is
     * GOOGLE_GAME_TYPE, a successful reply is also handed to PgsLoginManager.
     */
    public override fun requestGoogleGameLogin(activity: Activity, userId: String?, authCode: String?, idToken: String?, isAutoLogin: Boolean,
                                               pgsId: String?, serverAuthToken: String?, callback: ResultCallback2<Map<String, String>>) {
        val platform = "google_game"
        UserInformation.getInstance().setThirdPlatform(platform)

        val timeStamp = TimeUtils2.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val autoLoginId = buildAutoLoginId(activity)
        val sign: String = SignUtils2.sign(pgsId + gameCode + timeStamp +
                SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY"))

        // run returns its last expression, so the trailing this is what makes requestBundle the
        // Bundle itself.
        val requestBundle = Bundle().run {
            putString("autoLoginId", autoLoginId)

            putString("pgsId", pgsId) // Google Game的PLAYER ID
            putString("timeStamp", timeStamp)
            putString("gameCode", gameCode)
            putString("gameId", gameId)
            putString("sign", sign)
            putString("serverAuthToken", serverAuthToken)
            this
        }

        val loginUrl: String = DomainUrls.playGamesLoginUrl
        requestServerByCoroutine(activity, loginUrl, requestBundle, UserType.GOOGLE_GAME_TYPE, userId, callback)
    }

    /**
     * The Facebook app id comes from configDataMap under FACEBOOK_APP_ID. On success,
     * handleCallbackSuccess writes userId into the saved data as fbid because the type is
     * FACEBOOK_TYPE.
     */
    override fun requestFacebookLogin(activity: Activity, userId: String?, accessToken: String?, businessToken: String?, isAutoLogin: Boolean,
                                      loginCallback: ResultCallback2<Map<String, String>>) {
        LogHelper.d(
            "BaseLoginImpl",
            "requestServerForFacebook activity=$activity userId=$userId accessToken=*** businessToken=*** isAutoLogin=${if (isAutoLogin) 1 else 0} loginCallback=$loginCallback"
        )
        val platform = "fb"
        UserInformation.getInstance().setThirdPlatform(platform)
        val timeStamp = TimeUtils2.getTimeStamp()

        val appId: String = SDKInformation.getInstance().configDataMap.getStringData("FACEBOOK_APP_ID")
        val gameCode: String = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId: String = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val autoLoginId = buildAutoLoginId(activity)

        // Signed order: appId, businessToken, accessToken, gameCode, timeStamp, secret key,
        // autoLoginId. This differs from the order the keys are put into the bundle.
        val sign: String = SignUtils2.sign(appId + businessToken + accessToken + gameCode + timeStamp +
                SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY") + autoLoginId)
        // apply returns the receiver, so requestBundle is the filled Bundle without a trailing
        // this.
        val requestBundle = Bundle(8).apply {
            putString("autoLoginId", autoLoginId)
            putString("accessToken", accessToken) // facebook login返回的accessToken
            putString("appId", appId) // Facebook的AppId
            putString("businessToken", businessToken) // Facebook返回的BusinessToken
            putString("timeStamp", timeStamp)
            putString("gameCode", gameCode)
            putString("gameId", gameId)
            putString("sign", sign)
        }

        val loginUrl = DomainUrls.facebookLoginUrl
        requestServerByCoroutine(activity, loginUrl, requestBundle, UserType.FACEBOOK_TYPE, userId, loginCallback)
    }

    /**
     * The Twitter OAuth token and secret are signed and then sent as authToken and authSecret.
     * userId keys the login cache.
     */
    public override fun requestTwitterLogin(activity: Activity, userId: String?, userName: String?, token: String?, secret: String?, isAutoLogin: Boolean,
                                            loginCallback: ResultCallback2<Map<String, String>>) {
        LogHelper.d(
            "BaseLoginImpl",
            "requestServerForTwitter activity=$activity userId=$userId userName=$userName token=*** secret=*** isAutoLogin=${if (isAutoLogin) 1 else 0} loginCallback=$loginCallback"
        )

        val platform = "tw"
        UserInformation.getInstance().setThirdPlatform(platform)

        val timeStamp = TimeUtils2.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val autoLoginId = buildAutoLoginId(activity)
        // Signed order: token, secret, gameCode, timeStamp, secret key, autoLoginId.
        val sign: String = SignUtils2.sign(token + secret + gameCode + timeStamp + secretKey + autoLoginId)

        val requestBundle: Bundle = Bundle(8).apply {
            putString("timeStamp", timeStamp)
            putString("authToken", token) // twitter的userAuthKey
            putString("authSecret", secret) // twitter的userAuthSecret
            putString("gameCode", gameCode)
            putString("gameId", gameId)
            putString("autoLoginId", autoLoginId)
            putString("sign", sign)
        }

        val loginUrl: String = DomainUrls.twitterLoginUrl
        requestServerByCoroutine(activity, loginUrl, requestBundle, UserType.TWITTER_TYPE, userId, loginCallback)
    }

    /**
     * Reports the auto-logon flag from GlobalLoginDao. clearLoginState sets that flag to false.
     */
    fun hasCachedSession(context: Context): Boolean {
        return GlobalLoginDao.isAutoLogon(context)
    }

    /**
     * 自动登录用的 id：包名（或配置的包名）+ "_" + 设备标识
     */
    fun buildAutoLoginId(activity: Activity): String {
        // Example: with no configured package name, app package "a.b" and device id "d1", the
        // result is "a.b_d1". If the device id is empty or the text "null", the suffix is the
        // SignUtils2 hash of the Android id. This id goes into most signatures and keys the cache
        // for cache login and web login, so changing its format stops earlier cache entries from
        // matching.
        val loginIdStr = StringBuilder()
        val packageName = SDKInformation.getInstance().packageName
        loginIdStr.append(if (StringUtils.isEmpty(packageName)) activity.packageName else packageName).append("_")
        // getDeviceUniqueId answers the text "null" when the device has no Widevine id.
        val deviceId = DeviceInfo.getDeviceUniqueId().takeIf { it != "null" }
        loginIdStr.append(if (StringUtils.isEmpty(deviceId)) SignUtils2.sign(DeviceInfo.getAndroidId(activity)) else deviceId)
        return loginIdStr.toString()
    }

    /**
     * Reads the migrate code and its password from the caller's DataBundle and signs only the
     * code, never the password. The unique id is "", and handleNetError never replays a cache for
     * MIGRATE_CODE.
     */
    protected fun migrateCodeLogin(activity: Activity, bundle: DataBundle, loginCallback: ResultCallback2<Map<String, String>>) {
        LogHelper.d("BaseLoginImpl", "migrateCodeLogin activity=$activity bundle=$bundle loginCallback=$loginCallback")
        val mgCode = bundle.getStringData(KEY_MIGRATE_CODE)
        val mgCodePwd = bundle.getStringData(KEY_MIGRATE_CODE_PWD)
        val platform = "migrate_code"
        UserInformation.getInstance().setThirdPlatform(platform)

        val timeStamp = TimeUtils2.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")

        // loginId is the SDK appId, or the stored account id when appId is empty.
        var loginId = SDKInformation.getInstance().appId
        if (StringUtils.isEmpty(loginId)) {
            loginId = GlobalLoginDao.getAccountId(activity)
        }

        val sign: String = SignUtils2.sign(mgCode + loginId + gameCode + timeStamp + secretKey)
        val requestBundle = Bundle(8).apply {
            putString("timeStamp", timeStamp)
            putString("code", mgCode)
            putString("pw", mgCodePwd)
            putString("loginId", loginId)
            putString("gameCode", gameCode)
            putString("gameId", gameId)
            putString("sign", sign)
        }

        val loginUrl = DomainUrls.migrateCodeUrl
        // A custom success action replaces the default, so migrate flags are set in
        // handleMigrateCodeSuccess before the usual success handling runs.
        requestServerByCoroutine(activity, loginUrl, requestBundle, UserType.MIGRATE_CODE, "", loginCallback, { jsonResult ->
            handleMigrateCodeSuccess(activity, jsonResult, loginCallback)
        })
    }

    /**
     * 登录
     *
     * @param activity      activity
     * @param loginType     UserType
     * @param dataBundle    解析数据
     * @param loginCallback 回调
     */
    open fun doLoginAction(activity: Activity, loginType: UserType, dataBundle: DataBundle?, loginCallback: ResultCallback2<Map<String, String>>) {
        LogHelper.d(
            "BaseLoginImpl",
            "doLoginAction activity=$activity loginType=$loginType dataBundle=$dataBundle callback=$loginCallback"
        )
        // The current user type is recorded before the network check. logout compares against it,
        // so it reflects the requested type even when no request is sent.
        UserInformation.getInstance().setCurUserType(loginType)
        val networkAvailable: Boolean = NetworkUtils.isNetworkAvailable(activity)
        // Offline, handleNetError is called with code 10001 and unique id "". It can still succeed
        // from a reply cached for this type under "", and otherwise calls onError(10001, message).
        if (!networkAvailable) {
            val errorMsg = ResourceUtils.getString(activity, "g1_network_error_notice")
            handleNetError(activity, loginType, "", null, 10001, errorMsg, loginCallback)
            return
        }

        when (loginType) {
            UserType.NORMAL_TYPE -> {
                // NORMAL_TYPE and MIGRATE_CODE require a DataBundle; a null one throws here.
                onNormalLoginHook(activity, dataBundle!!, loginCallback)
            }
            UserType.ANYNOMOUS_TYPE -> {
                loginAnonymously(activity, loginCallback)
            }
            UserType.MIGRATE_CODE -> {
                migrateCodeLogin(activity, dataBundle!!, loginCallback)
            }
            UserType.GOOGLE_TYPE -> {
                // A supplied DataBundle has its own Bundle modified in place. Without one, a new
                // empty Bundle carries the library name.
                var bundle = if (dataBundle == null) {
                    Bundle()
                } else {
                    dataBundle.data
                }

                val googleLoginLib = GlobalUserInformation.loadSettings(activity).googleLoginLib
                // Stored so that dispatchLoginWithExtra can put the same library name into the
                // later Google step.
                GlobalUserInformation.setGoogleLoginLib(googleLoginLib)
                bundle.putString("GOOGLE_LOGIN_LIB", googleLoginLib)
                // Every platform branch marks the login start before handing off to platformLogin.
                markPlatformLoginStart(UserType.GOOGLE_TYPE)
                platformLogin(activity, loginType, bundle, loginCallback)
            }
            UserType.FACEBOOK_TYPE, UserType.TWITTER_TYPE -> {
                markPlatformLoginStart(loginType)
                platformLogin(activity, loginType, if (dataBundle == null) null else dataBundle.data, loginCallback)
            }
            // These platforms receive no extra bundle.
            UserType.LINE_TYPE, UserType.NAVER_TYPE, UserType.DMM_TYPE, UserType.HUAWEI_TYPE, UserType.VK_TYPE -> {
                markPlatformLoginStart(loginType)
                platformLogin(activity, loginType, loginCallback)

            }
            UserType.EMAIL_TYPE -> {
                emailLogin(activity, dataBundle, loginCallback)
            }
            UserType.PHONE_TYPE -> {
                phoneLogin(activity, dataBundle, loginCallback)
            }
            else -> {
                // Example: for a type named "x", onFailure gets status 0 and the message "x Login
                // Unsupported!!!".
                val message = loginType.getName() + " Login Unsupported!!!"
                LogHelper.e(TAG, message)
                loginCallback.onFailure(0, message)
            }
        }
    }

    /**
     * 游客登录
     *
     * @param activity      activity
     * @param loginCallback 回调
     */
    protected fun loginAnonymously(activity: Activity, loginCallback: ResultCallback2<Map<String, String>>) {
        // Guest login. The device login id is signed with gameCode, timeStamp and secret key;
        // autoLoginId is neither sent nor signed here.
        LogHelper.d("BaseLoginImpl", "directLogin activity=$activity loginCallback=$loginCallback")
        val platform = "mac"
        UserInformation.getInstance().setThirdPlatform(platform)
        val timeStamp = TimeUtils2.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        // When appId is empty, a UUID from ApplicationIdReader is generated and passed to
        // setAdIdAndPersist for storage before it is used.
        var loginId = SDKInformation.getInstance().appId
        if (StringUtils.isEmpty(loginId)) {
            val appIdReader = ApplicationIdReader(activity)
            loginId = appIdReader.deviceUuid.toString()
            SDKInformation.getInstance().setAdIdAndPersist(activity, loginId)
        }

        val sign: String = SignUtils2.sign(loginId + gameCode + timeStamp + secretKey)


        // The same id is sent as both loginId and gpid, and it is also the cache key.
        val requestBundle = Bundle(8).apply {
            putString("loginId", loginId)

            putString("timeStamp", timeStamp)
            putString("gpid", loginId)
            putString("gameCode", gameCode)
            putString("gameId", gameId)
            putString("sign", sign)
        }

        // 先刷新retry队列
        NetRequestManager.getInstance().flushRetryQueue()

        val loginUrl = DomainUrls.directLoginUrl
        // ANYNOMOUS_TYPE is used as spelled in UserType.
        requestServerByCoroutine(activity, loginUrl, requestBundle, UserType.ANYNOMOUS_TYPE, loginId, loginCallback)
    }

    /**
     * 服务端缓存登录
     *
     * @param activity      activity
     * @param type          type
     * @param loginCallback callback
     */
    protected fun loginFromCache(activity: Activity, type: UserType, loginCallback: ResultCallback2<Map<String, String>>) {
        // Cache login. gameId is signed first, followed by gameCode, timeStamp, secret key and
        // autoLoginId. The caller's type, not a fixed one, decides how the reply is saved, and
        // autoLoginId is the cache key.
        LogHelper.d("BaseLoginImpl", "serverCacheLogin activity=$activity type=$type loginCallback=$loginCallback")

        val platform = "auto_login"
        UserInformation.getInstance().setThirdPlatform(platform)

        val timeStamp = TimeUtils2.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val loginId = SDKInformation.getInstance().appId
        val autoLoginId = buildAutoLoginId(activity)

        val sign: String = SignUtils2.sign(gameId + gameCode + timeStamp + secretKey + autoLoginId)

        val requestBundle = Bundle(8).apply {
            putString("autoLoginId", autoLoginId)

            putString("timeStamp", timeStamp)
            // gpid carries appId as it is, which may be empty; there is no fallback as in
            // loginAnonymously.
            putString("gpid", loginId)
            putString("gameCode", gameCode)
            putString("gameId", gameId)
            putString("sign", sign)
        }

        val loginUrl = DomainUrls.autoLoginV2Url
        requestServerByCoroutine(activity, loginUrl, requestBundle, type, autoLoginId, loginCallback)
    }

    /**
     * 第三方平台注销
     */
    suspend fun logoutAsync(context: Context, userType: UserType): ApiResponse {
        // Turns the callback-based logoutPlatform into a suspend call. The coroutine resumes once
        // LoginResultCallback receives the platform's outcome, and that outcome is returned as an
        // ApiResponse.
        LogHelper.d("BaseLoginImpl", "platformLogout context=$context userType=$userType")

        return suspendCoroutine { cont ->
            logoutPlatform(context, userType, LoginResultCallback(cont))
        }
    }

    /**
     * 退出登录
     *
     * @param context context
     */
    open suspend fun logout(context: Context, userType: UserType): ApiResponse {
        LogHelper.d("BaseLoginImpl", "logout context=$context userType=$userType")

        // Logging out a type other than the current one returns -1 with the cancel text, without
        // contacting the platform.
        if (UserInformation.getInstance().getCurUserType() != userType) {
            val errorMsg = ResourceUtils.getString(context, "g1_sdk_cancel_text")

            return ApiResponse(-1, errorMsg)
        }

        // 登出
        val response = logoutAsync(context, userType)
        // Local state is cleared only after a successful platform logout. A failed logout leaves
        // user info and stored flags unchanged.
        if (response.isSuccess()) {
            clearLoginState(context)
        }
        return response
    }

    /**
     * Resets the in-memory user info and GlobalUserInformation, then the stored login info.
     * Auto-logon is switched off, the login type becomes NULL_TYPE, and auto-login V2 is switched
     * off.
     */
    protected fun clearLoginState(context: Context) {
        UserInformation.getInstance().resetUserInformation()
        GlobalUserInformation.clearAll()

        GlobalLoginDao.clearLoginInfo(context)
        GlobalLoginDao.setAutoLogon(context, false)
        GlobalLoginDao.setLoginType(context, UserType.NULL_TYPE)
        GlobalLoginDao.setAutoLoginV2(context, false)
    }

    public override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {

        // The parent class sees every result first; this class then handles its own request codes.
        super.onActivityResult(activity, requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_COMPLETE_INFO -> {
                // Result code 100 is tracked as completed info; any other result code is treated
                // as a cancelled bind.
                if (resultCode == 100) {
                    val params = HashMap<String, Any>(4)
                    params["key"] = EVENT_COMPLETE_USER_INFO
                    RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", EVENT_COMPLETE_VN_USER_INFO, params)
                } else {
                    AccountManager.onBindCancelled(activity)
                }


            }
            REQUEST_CODE_PROXY -> {
                // Only the deep-link helper receives proxy results; the Facebook proxy helper is
                // not called from here.
                deepLinkLoginHelper.onActivityResult(activity, requestCode, resultCode, data)
            }
            REQUEST_CODE_GAME_LOGIN -> {
                if (resultCode == RESULT_CODE_BIND) {
                    // activity must be non-null in this branch, while the other branches pass it
                    // through as it is.
                    AccountManager.onBindSuccess(activity!!)
                } else if (resultCode == RESULT_CODE_SWITCH) {
                    CustomDialogManager.getInstance().loadDialogConfig(activity)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Facebook、Twitter 的 loginMode 为 2 时走网页代理登录，否则交给父类处理
     */
    override fun dispatchLogin(activity: Activity, userType: UserType,
                               isAutoLogin: Boolean, extra: Bundle?, callback: ResultCallback2<Map<String, String>>) {
        // loginMode is read from the platform config on every dispatch. Mode 2 skips the parent's
        // path and uses the web login; any other mode, and every other type, goes to the parent.
        when (userType) {
            UserType.FACEBOOK_TYPE -> {
                val loginMode = SDKInformation.getInstance().getFacebookConfig(activity).loginMode
                if (loginMode == 2) {
                    loginWithFacebook(activity, callback)
                } else {
                    super.dispatchLogin(activity, userType, isAutoLogin, extra, callback)
                }
            }
            UserType.TWITTER_TYPE -> {
                val loginMode = SDKInformation.getInstance().getTwitterConfig(activity).loginMode
                if (loginMode == 2) {
                    loginWithTwitter(activity, callback)
                } else {
                    super.dispatchLogin(activity, userType, isAutoLogin, extra, callback)
                }
            }
            else -> {
                super.dispatchLogin(activity, userType, isAutoLogin, extra, callback)
            }
        }
    }

    override fun dispatchLoginWithExtra(activity: Activity?, userType: UserType,
                                        extra: Bundle?, callback: ResultCallback2<Map<String, String>>?) {
        if (userType === UserType.FACEBOOK_TYPE) {
            val loginMode = SDKInformation.getInstance().getFacebookConfig(activity).loginMode
            if (loginMode == 2) {
                // In web mode this extra step reports success with status 1 and an empty map at
                // once.
                callback?.onSuccess(1, LinkedHashMap())
            } else {
                super.dispatchLoginWithExtra(activity, userType, extra, callback)
            }
        } else if (userType === UserType.TWITTER_TYPE) {
            val loginMode = SDKInformation.getInstance().getTwitterConfig(activity).loginMode
            if (loginMode == 2) {
                callback?.onSuccess(1, LinkedHashMap())
            } else {
                super.dispatchLoginWithExtra(activity, userType, extra, callback)
            }
        } else if (userType === UserType.GOOGLE_TYPE) {
            // Reads the library name stored by doLoginAction's Google branch. A non-null extra is
            // modified in place, and otherwise a new one-entry Bundle is used.
            var googleLoginLib = GlobalUserInformation.getGoogleLoginLib()
            val bundle = extra ?: Bundle(1)
            bundle.putString("GOOGLE_LOGIN_LIB", googleLoginLib)
            googleLogin(activity, bundle, callback)
        } else {
            super.dispatchLoginWithExtra(activity, userType, extra, callback)
        }
    }

    /**
     * Facebook 网页代理登录
     */
    private fun loginWithFacebook(activity: Activity, callback: ResultCallback2<Map<String, String>>) {
        // Opens the web login at the URL that HostDRManager builds, with the base signed bundle.
        // The page's result params are passed to handleCallbackSuccess like a server reply, with
        // the auto-login id as unique id, so saving, caching and failure handling work as for
        // native logins.
        proxyLoginHelper.loginWeb(activity, "riversdkproxy", HostDRManager.getInstance().buildUrl(1, DomainUrls.WEB_FACEBOOK_LOGIN_PATH), buildBaseBundle(activity)) { params ->
            handleCallbackSuccess(activity, UserType.FACEBOOK_TYPE, buildAutoLoginId(activity), params, callback)
        }
    }

    /**
     * 基本的登录信息
     */
    private fun buildBaseBundle(activity: Activity): Bundle {
        // Signs gameCode, timeStamp, secret key and autoLoginId, with no platform fields. A new
        // timestamp is taken on each call.
        val timeStamp = TimeUtils2.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val autoLoginId = buildAutoLoginId(activity)
        val sign = SignUtils2.sign(gameCode + timeStamp + secretKey + autoLoginId)
        val requestBundle = Bundle(8).apply {
            putString("autoLoginId", autoLoginId)
            putString("timeStamp", timeStamp)
            putString("gameCode", gameCode)
            putString("gameId", gameId)
            putString("sign", sign)
        }
        return requestBundle
    }

    /**
     * Twitter 通过 deeplink 的网页登录
     */
    private fun loginWithTwitter(activity: Activity, callback: ResultCallback2<Map<String, String>>) {
        // The deep-link scheme comes from the SDK dataBundle key "RiverSDK.DeepLink". Success goes
        // through handleCallbackSuccess as TWITTER_TYPE, keyed by the auto-login id.
        val scheme: String = SDKInformation.getInstance().dataBundle.getStringData("RiverSDK.DeepLink")
        deepLinkLoginHelper.loginWeb(activity, scheme, HostDRManager.getInstance().buildUrl(1, DomainUrls.WEB_TWITTER_LOGIN_PATH), buildBaseBundle(activity)) { params ->
            handleCallbackSuccess(activity, UserType.TWITTER_TYPE, buildAutoLoginId(activity), params, callback)
        }
    }

    /**
     * 先发送邮箱验证码
     *
     * @param activity      activity
     * @param bundle        绑定的参数
     * @param callback      回调
     */
    open fun sendEmailVerifyCode(activity: Activity,
                                 bundle: DataBundle?, callback: ResultCallback2<Map<String, String>>) {


        // Offline reports onError with 10001, the same code the other network checks in this class
        // use.
        val networkAvailable: Boolean = NetworkUtils.isNetworkAvailable(activity)
        if (!networkAvailable) {
            val errorMsg = ResourceUtils.getString(activity, "g1_network_error_notice")
            // 网络不可达
            callback.onError(10001, errorMsg)
            return
        }

        // 初始化
        var email = ""

        if (bundle != null) {
            // The email is read from the shared platform-account key; the area and verify-code
            // keys are not used for email.
            email = bundle.getStringData(KEY_LOGIN_PLATFORM_ACCOUNT, "") ?: ""
        }

        LogHelper.i(TAG, "sendVerifyCode activity = $activity email = $email")


        if (StringUtils.isEmpty(email)) {
            LogHelper.i(TAG, "sendVerifyCode the email is empty!")
            return
        }
        val platform = "mac"
        UserInformation.getInstance().setThirdPlatform(platform)
        // Verification-code requests carry no signature: only the email, timestamp, game code and
        // product id are sent.
        val timeStamp = TimeUtils2.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val requestBundle = Bundle(4)
        requestBundle.putString("email", email)
        requestBundle.putString("timeStamp", timeStamp)
        requestBundle.putString("gameCode", gameCode)
        requestBundle.putString("gameId", gameId)
        val url = DomainUrls.emailCodeUrl

        // The coroutine starts on the main dispatcher, so the callback is invoked on the main
        // thread.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val jsonResult = NetRequestManager.getInstance().doBundlePostRequestSuspend(url, requestBundle, false)
                val result = jsonResult.optInt("result")
                LogHelper.i(TAG, "processEmailCode code = $result")
                // A missing "result" reads as 0 through optInt and is reported as onFailure with
                // status 0.
                if (result == 1) {
                    callback.onSuccess(1, emptyMap())
                } else {
                    callback.onFailure(result, jsonResult.optString("msg"))
                }
            } catch (exception: Exception) {
                LogHelper.i(TAG, "processEmailCode onException. exception = $exception")
                // Request exceptions become onFailure(-1, message), while the login flow sends
                // them to handleNetError.
                callback.onFailure(-1, exception.message ?: "")
            }
        }
    }

    /**
     * 先发送手机验证码
     *
     * @param activity      activity
     * @param bundle        绑定的参数
     * @param callback      回调
     */
    open fun sendPhoneVerifyCode(activity: Activity,
                                 bundle: DataBundle?, callback: ResultCallback2<Map<String, String>>) {

        // Same flow as the email code request, with the phone number and area code.
        val networkAvailable: Boolean = NetworkUtils.isNetworkAvailable(activity)
        if (!networkAvailable) {
            val errorMsg = ResourceUtils.getString(activity, "g1_network_error_notice")
            // 网络不可达
            callback.onError(10001, errorMsg)
            return
        }

        // 初始化
        var phone = ""
        if (bundle != null) {
            phone = bundle.getStringData(KEY_LOGIN_PLATFORM_ACCOUNT, "") ?: ""
        }
        var areaCode = ""
        if (bundle != null) {
            // The area code is sent as "phoneCode", the key phoneLogin also uses for it.
            areaCode = bundle.getStringData(KEY_LOGIN_AREA_CODE, "") ?: ""
        }
        LogHelper.i(TAG, "sendVerifyCode activity = $activity phone = $phone areaCode = $areaCode")


        if (StringUtils.isEmpty(phone)) {
            LogHelper.i(TAG, "sendVerifyCode the phone is empty!")
            return
        }
        val platform = "mac"
        UserInformation.getInstance().setThirdPlatform(platform)
        val timeStamp = TimeUtils2.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val requestBundle = Bundle()
        requestBundle.putString("phone", phone)
        requestBundle.putString("phoneCode", areaCode)
        requestBundle.putString("timeStamp", timeStamp)
        requestBundle.putString("gameCode", gameCode)
        requestBundle.putString("gameId", gameId)
        val url = DomainUrls.phoneCodeUrl

        GlobalScope.launch (Dispatchers.Main) {
            try {

                // The request is not marked as a registration; the third argument is false.
                val jsonResult = NetRequestManager.getInstance().doBundlePostRequestSuspend(url, requestBundle, false)

                val result = jsonResult.optInt("result")
                LogHelper.i(TAG, "processPhoneCode code = $result")
                if (result == 1) {
                    callback.onSuccess(1, emptyMap())
                } else {
                    callback.onFailure(result, jsonResult.optString("msg"))
                }
            } catch (exception: Exception) {
                LogHelper.i(TAG, "processPhoneCode onException. exception = $exception")
                callback.onFailure(-1, exception.message ?: "")
            }
        }
    }

    /**
     * 邮箱登录
     *
     * @param activity      activity
     * @param bundle        绑定的参数
     * @param loginCallback 回调
     */
    open fun emailLogin(activity: Activity,
                        bundle: DataBundle?,
                        loginCallback: ResultCallback2<Map<String, String>>) {
        // All three fields come from the caller's DataBundle, and each is "" when missing or when
        // there is no bundle.
        var email = ""
        var emailCode = ""
        var isBind = ""

        if (bundle != null) {
            email = bundle.getStringData(KEY_LOGIN_PLATFORM_ACCOUNT, "") ?: ""
        }
        if (bundle != null) {
            emailCode = bundle.getStringData(KEY_LOGIN_VERIFY_CODE, "") ?: ""
        }
        if (bundle != null) {
            isBind = bundle.getStringData(KEY_LOGIN_CHECK_IS_BIND, "") ?: ""
        }
        LogHelper.i(TAG,
            "emailLogin activity = $activity email = $email code = *** checkIsBind = $isBind")
        // The empty branch runs only when both email and code are empty, which is also what
        // loginByPhoneOrEmail's null bundle produces. It shows the email dialog if that type is
        // enabled; otherwise userMode "1" calls onLogoutHook and any other mode falls back to
        // guest login. If only one of the two is empty, the request still goes out.
        if (StringUtils.isEmpty(email) && StringUtils.isEmpty(emailCode)) {
            if (LoginTypeChecker.isShowEmailLogin(activity)) {
                showLoginDialog(activity, UserType.EMAIL_TYPE)
            } else {
                val userMode = SDKInformation.getInstance().getRiverSDKSettings(activity).userMode
                var isUserModel = "1" == userMode
                if(isUserModel){
                    onLogoutHook(activity)
                }else{
                    loginAnonymously(activity, loginCallback)
                }
            }

            return
        }
        val platform = "mac"
        UserInformation.getInstance().setThirdPlatform(platform)
        val timeStamp = TimeUtils2.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")

        val autoLoginId = buildAutoLoginId(activity)
        // Only email, gameCode, timeStamp and secret key are signed. The code, checkIsBind and
        // autoLoginId are sent outside the signature.
        val sign: String = SignUtils2.sign(email + gameCode + timeStamp + secretKey)

        val requestBundle = Bundle(8)
            .apply {
                putString("autoLoginId", autoLoginId)
                putString("email", email)
                putString("code", emailCode)
                putString("checkIsBind", isBind)
                putString("timeStamp", timeStamp)
                putString("gameCode", gameCode)
                putString("gameId", gameId)
                putString("sign", sign)
            }

        val requestUrl = DomainUrls.emailLoginUrl
        // The email is the cache key for this login.
        requestServerByCoroutine(activity, requestUrl, requestBundle, UserType.EMAIL_TYPE, email, loginCallback)

    }

    /**
     * 手机登录
     *
     * @param activity      activity
     * @param bundle        绑定的参数
     * @param loginCallback 回调
     */
    open fun phoneLogin(activity: Activity,
                        bundle: DataBundle?,
                        loginCallback: ResultCallback2<Map<String, String>>) {
        var phone = ""
        var phoneCode = ""
        // areaCode and isBind take getStringData's result without the elvis fallback, so they stay
        // nullable.
        var areaCode: String? = null
        var isBind: String? = null
        var isSendEmail = ""
        if (bundle != null) {
            phone = bundle.getStringData(KEY_LOGIN_PLATFORM_ACCOUNT, "") ?: ""
        }
        if (bundle != null) {
            phoneCode = bundle.getStringData(KEY_LOGIN_VERIFY_CODE, "") ?: ""
        }
        if (bundle != null) {
            areaCode = bundle.getStringData(KEY_LOGIN_AREA_CODE, "")
        }
        if (bundle != null) {
            isBind = bundle.getStringData(KEY_LOGIN_CHECK_IS_BIND, "")
        }
        if (bundle != null) {
            isSendEmail = bundle.getStringData(KEY_LOGIN_SUB_NEWS, "") ?: ""
        }
        LogHelper.i(TAG,
            "phoneLogin activity = $activity phone = $phone code = *** areaCode = $areaCode checkIsBind = $isBind isSubEmail = $isSendEmail")

        // The empty branch needs phone, code and area code all to be empty, and then behaves like
        // emailLogin's branch with the phone dialog.
        if (StringUtils.isEmpty(phone) &&
            StringUtils.isEmpty(phoneCode) &&
            StringUtils.isEmpty(areaCode)) {
            if (LoginTypeChecker.isShowPhoneLogin(activity)) {
                showLoginDialog(activity, UserType.PHONE_TYPE)
            } else {
                val userMode = SDKInformation.getInstance().getRiverSDKSettings(activity).userMode
                var isUserModel = "1" == userMode
                if(isUserModel){
                    onLogoutHook(activity)
                }else{
                    loginAnonymously(activity, loginCallback)
                }
            }

            return
        }
        val platform = "mac"
        UserInformation.getInstance().setThirdPlatform(platform)
        val timeStamp = TimeUtils2.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")

        val autoLoginId = buildAutoLoginId(activity)
        // Only phone, gameCode, timeStamp and secret key are signed; the verify code and area code
        // are not.
        val sign: String = SignUtils2.sign(phone + gameCode + timeStamp + secretKey)

        val requestBundle = Bundle(10)
            .apply {
                putString("autoLoginId", autoLoginId)
                putString("phone", phone)
                putString("code", phoneCode)
                putString("phoneCode", areaCode)
                putString("checkIsBind", isBind)
                // The news subscription flag is sent under "isSubGameNews".
                putString("isSubGameNews", isSendEmail)
                putString("timeStamp", timeStamp)
                putString("gameCode", gameCode)
                putString("gameId", gameId)
                putString("sign", sign)
            }

        val requestUrl = DomainUrls.phoneLoginUrl
        requestServerByCoroutine(activity, requestUrl, requestBundle, UserType.PHONE_TYPE, phone, loginCallback)

    }


    /**
     * Phone and email logins have no platform session to clear, so handleThirdTypeFailure retries
     * them differently.
     */
    private fun isPhoneOrEmail(userType: UserType): Boolean {
        return userType == UserType.PHONE_TYPE || userType == UserType.EMAIL_TYPE
    }

    /**
     * Passes a null bundle, so the login method takes its empty-input branch: login dialog, logout
     * hook or guest login. Any other type does nothing.
     */
    private fun loginByPhoneOrEmail(activity: Activity, userType: UserType, callback: ResultCallback2<Map<String, String>>) {
        if (userType === UserType.PHONE_TYPE) {
            phoneLogin(activity, null, callback)
        } else if (userType === UserType.EMAIL_TYPE) {
            emailLogin(activity, null, callback)
        }
    }


    /**
     * Code "89" clears the stored Twitter session without waiting for a result, then runs the
     * platform login again with the same callback, so the caller receives the retried outcome. Any
     * other code becomes onFailure(0, msg).
     */
    protected fun handleTwitterFailure(activity: Activity, errorCode: String, msg: String, callback: ResultCallback2<Map<String, String>>) {
        LogHelper.d("BaseLoginImpl", "handleTwitterRequestFailed activity=$activity errorCode=$errorCode msg=$msg callback=$callback")
        if (TWITTER_RETRY_ERROR_CODE == errorCode) {
            val twitter = UserType.TWITTER_TYPE
            clearPlatformSession(activity, twitter, null)
            platformLogin(activity, twitter, callback)
        } else {
            callback.onFailure(0, msg)
        }
    }

    /**
     * 处理facebook accessToken过期问题
     */
    protected fun handleFacebookFailure(activity: Activity, errorCode: String, msg: String, callback: ResultCallback2<Map<String, String>>) {
        // The Facebook logout has to finish before login restarts, so platformLogin is called from
        // the logout's onSuccess. Logout errors and failures reach the caller unchanged.
        LogHelper.d("BaseLoginImpl", "handleFacebookRequestFailed activity=$activity errorCode=$errorCode msg=$msg callback=$callback")
        if (FACEBOOK_RETRY_ERROR_CODE == errorCode) {
            // 先登出，再重新走login流程
            logoutPlatform(activity, UserType.FACEBOOK_TYPE, object : ResultCallback2<Map<String, String>> {
                override fun onSuccess(statusCode: Int, params: Map<String, String>) {
                    platformLogin(activity, UserType.FACEBOOK_TYPE, callback)
                }

                override fun onError(statusCode: Int, msg: String) {
                    callback.onError(statusCode, msg)
                }

                override fun onFailure(statusCode: Int, errorMsg: String) {
                    callback.onFailure(statusCode, errorMsg)
                }
            })
        } else {
            callback.onFailure(0, msg)
        }
    }

    /**
     * 处理第三方登录失败，需要时先清除token再重新登录
     */
    protected fun handleThirdTypeFailure(activity: Activity, type: UserType, clearToken: Boolean, msg: String, callback: ResultCallback2<Map<String, String>>) {
        // With clearToken the platform is logged out first and the login restarts only after that
        // logout succeeds. Without it the platform login restarts at once.
        LogHelper.d("BaseLoginImpl", "handleThirdTypeRequestFailed activity=$activity type=$type clearToken=${if (clearToken) 1 else 0} msg=$msg callback=$callback")
        // Phone and email have no platform session: only their own login runs again.
        if (isPhoneOrEmail(type)) {
            loginByPhoneOrEmail(activity, type, callback)
            return
        }
        // 需要重新走login流程
        if (clearToken) {
            // Logout errors and failures end the retry and go to the caller with their own codes.
            logoutPlatform(activity, type, object : ResultCallback2<Map<String, String>> {
                override fun onSuccess(statusCode: Int, params: Map<String, String>) {
                    platformLogin(activity, type, callback)
                }

                override fun onError(statusCode: Int, msg: String) {
                    callback.onError(statusCode, msg)
                }

                override fun onFailure(statusCode: Int, errorMsg: String) {
                    callback.onFailure(statusCode, errorMsg)
                }
            })
        } else {
            platformLogin(activity, type, callback)
        }
    }

    /**
     * Clears the auto-login V2 flag before showing the dialog. handleLoginFailed reads that flag
     * to decide whether platform tokens are cleared.
     */
    protected open fun showLoginDialog(activity: Activity, userType: UserType) {
        GlobalLoginDao.setAutoLoginV2(activity, false)
        GlobalPlatformLoginDialog(activity, LoginPresenter(), userType).show()
    }

    /**
     * 登录失败处理
     *
     * @param activity   activity
     * @param type       登录类型
     * @param isRegister 是否是注册请求
     * @param code       错误码
     * @param msg        错误信息
     * @param data       服务端返回的data
     * @param callback   回调
     */
    protected open fun handleLoginFailed(activity: Activity, type: UserType, isRegister: Boolean, code: Int, msg: String, data: JSONObject?, callback: ResultCallback2<Map<String, String>>) {
        // Tracks the failure with code 10002, as a registration failure when isRegister is set and
        // otherwise as two login-failure events.
        LogHelper.d("BaseLoginImpl","loginFailedCallback activity=$activity type=$type isRegister=${if (isRegister) 1 else 0} code=$code msg=$msg data=$data callback=$callback")

        if (isRegister) {
            RiverDataMonitor.getInstance().trackRegisterFailed(10002, msg)
        } else {
            RiverDataMonitor.getInstance().trackLoginFailed(type, 10002, msg)
            RiverDataMonitor.getInstance().trackLoginFailed(type, "request_login_api", 10002, msg)
        }

        // Every failure path below reports through this wrapper. Because data is non-null in most
        // of them, the caller receives the original code and message.
        val resultCallback = wrapCallback(code, msg, data, callback)

        if (data != null) {
            val errorCode = data.optString("ERROR_CODE")
            var userType = type

            // In leisure mode the type stored in GlobalLoginDao replaces the requested type for
            // the checks below.
            if (SDKInformation.getInstance().dataBundle.getBoolData("RiverSDK.OpenLeisureMode", false)) {
                userType = UserType.toUserType(GlobalLoginDao.getUserType(activity))
            }

            // ERROR_CODE "1" on a type that supports cache login ends here with guest login plus a
            // platform logout.
            if ("1" == errorCode && LoginTypeUtils.supportsCacheLogin(userType)) {
                handleLoginErrorCode(activity, userType, resultCallback)
                return
            }

            // There is no return here: after the hook, handling continues with the ERROR_CODE_V2
            // checks.
            if ("300" == errorCode && type == UserType.GOOGLE_GAME_TYPE) {
                onLoginStatusChanged(activity, ERROR_CODE_GOOGLE_GAME_RETRY)
            }

            val errorCodeV2 = data.optString("ERROR_CODE_V2")
            val isAutoLoginV2 = GlobalLoginDao.isAutoLoginV2(activity)
            // Example: if the failed login was a V2 cache login, the flag is cleared and the
            // platform login is retried without clearing tokens. Otherwise tokens are cleared
            // first. A second "200" failure then finds the flag already false and clears tokens.
            if ("200" == errorCodeV2) {
                val clearToken: Boolean = if (isAutoLoginV2) {
                    // 之前是缓存登录,置标志位为false
                    GlobalLoginDao.setAutoLoginV2(activity, false)
                    false
                } else {
                    true
                }

                handleThirdTypeFailure(activity, userType, clearToken, msg, resultCallback)


            } else {
                // Only the normal-login-invalid code on NORMAL_TYPE clears the local binding
                // before reporting.
                if (code == ERROR_CODE_NORMAL_LOGIN_INVALID && userType == UserType.NORMAL_TYPE) {
                    AccountManager.clearLocalBinding(activity)
                }

                // The wrapper replaces status 0 with the original code and message here, because
                // data is non-null.
                resultCallback.onFailure(0, msg)
            }
        } else {
            // With no data, the wrapper passes 0 and msg through unchanged.
            resultCallback.onFailure(0, msg)
        }
    }

    /**
     * 包装登录失败时的回调
     *
     * @param code           错误码
     * @param message        错误消息
     * @param data           服务端返回的data
     * @param originCallback 原始回调
     */
    protected fun wrapCallback(code: Int, message: String?, data: JSONObject?, originCallback: ResultCallback2<Map<String, String>>): ResultCallback2<Map<String, String>> {
        // The stored code and message only take effect in onFailure, and only when data is
        // non-null.
        return LoginFailedCallback(originCallback, data, code, message)
    }

    /**
     * Starts a guest login and, without waiting for it, logs the platform out. The guest login's
     * outcome goes to callback; the logout outcome is only logged.
     */
    protected open fun handleLoginErrorCode(activity: Activity, userType: UserType, callback: ResultCallback2<Map<String, String>>) {
        LogHelper.d("BaseLoginImpl","handleLoginErrorCode1 activity=$activity userType=$userType callback=$callback")
        loginAnonymously(activity, callback)
        logoutPlatform(activity, userType, ResetLoginCallback())

    }

    /**
     * 处理登录请求的返回结果
     *
     * @param activity       activity
     * @param type           登录类型
     * @param loginUniqueId  登录的唯一id
     * @param result         服务端返回的json
     * @param callback       回调
     * @param isReuse        是否是使用缓存的结果
     * @param callbackToGame 是否回调给游戏
     */
    fun handleCallbackSuccess(activity: Activity,
                              type: UserType,
                              loginUniqueId: String?,
                              result: JSONObject,
                              callback: ResultCallback2<Map<String, String>>?,
                              isReuse: Boolean = false,
                              callbackToGame: Boolean = true) {
        // A reply succeeds only when "result" is 1 and a "data" object is present. The same path
        // handles server replies, web login params and cached replies replayed by handleNetError.
        LogHelper.i(TAG,
            " handleCallbackSuccess userType=$type result= ${StringUtils.toLogString(result)}")
        val applicationContext = activity.applicationContext
        var statusCode = result.optInt("result")
        var msg = result.optString("msg")
        val jsonObject = result.optJSONObject("data")

        if (statusCode != 1 || jsonObject == null) {
            val errorCode = result.optInt("error_code")
            // 用户账号状态异常或被锁定
            if ((ERROR_CODE_ACCOUNT_LOCKED == errorCode) || (ERROR_CODE_ACCOUNT_CHANGED == errorCode)) {
                if (callbackToGame) {
                    // callback is required whenever callbackToGame is true; a null callback throws
                    // here.
                    handleLoginFailed(activity, type, false, errorCode, msg, jsonObject, callback!!)
                }
            } else {
                // 登录失败时清除本地登录缓存
                clearLoginCache(applicationContext, type)
                if (callbackToGame) {
                    handleLoginFailed(activity, type, false, statusCode, msg, jsonObject, callback!!)
                }
            }
        } else {
            if (type == UserType.FACEBOOK_TYPE) {
                // The Facebook unique id is written into the data object before it is saved, so
                // the stored user data carries fbid too.
                jsonObject.put(KEY_FBID, loginUniqueId)
            }

            // Read before the saves below. The stored preUid is later compared with the new UID to
            // fill KEY_IS_UID_CHANGED. When no user id is set, preUid keeps its earlier value.
            val preUid: String = UserInformation.getInstance().getUserId()
            if (preUid.isNotEmpty()) {// 说明之前有登录过,记录上次的账号id
                LogHelper.i(TAG,
                    "handleCallbackSuccess preUid = ${UserInformation.getInstance().getUserId()}")
                UserInformation.getInstance().setPreUid(UserInformation.getInstance().getUserId())
            }
            // 1、保存传递的数据
            GlobalLoginDao.onSaveUserData(applicationContext, type, jsonObject)
            // 2、保存账号信息
            GlobalLoginDao.saveAccount(applicationContext, "", "", type)
            // 3、保存第三方绑定信息
            GlobalLoginDao.saveThirdPartyBindInfo(applicationContext, type, jsonObject)

            // FIRST_PLAY "1" tracks an SDK registration for this type.
            val isFirstLogin = jsonObject.optString("FIRST_PLAY")
            // Sets the auto-login V2 flag for types that support cache login. handleLoginFailed
            // reads this flag on a later "200" failure.
            if (LoginTypeUtils.supportsCacheLogin(type)) {
                GlobalLoginDao.setAutoLoginV2(applicationContext, true)
            }
            if ("1" == isFirstLogin) {
                RiverDataMonitor.getInstance().trackSDKRegister(type)
            }

            // isReuse is true only when handleNetError replays a cached reply, so a replay is
            // never written back to the cache.
            if (!isReuse) {
                // 使用缓存不需要重新记录
                saveLoginCache(applicationContext, type, loginUniqueId, result)
            }

            if (callbackToGame) {
                handleLoginSuccessCallback(activity, type, msg, jsonObject, callback!!)
            }

            // The full reply goes to PgsLoginManager only after the game's callback has run.
            if (type == UserType.GOOGLE_GAME_TYPE) {
                PgsLoginManager.handleLoginResult(result)
            }
        }
    }

    /**
     * 缓存登录信息
     */
    protected fun saveLoginCache(context: Context?,
                                 userType: UserType,
                                 uniqueId: String?,
                                 loginResult: JSONObject) {

        // The cache is treated as enabled when "RiverSDK.OpenLoginCache" is absent.
        if (!SDKInformation.getInstance().dataBundle.getBoolData("RiverSDK.OpenLoginCache", true)) {
            LogHelper.d(TAG, "saveLoginCache use cache not open!!")
            return
        }

        var mUserType = userType
        // Migrate-code logins are cached under ANYNOMOUS_TYPE, while handleNetError never looks up
        // a cache for MIGRATE_CODE.
        if (mUserType == UserType.MIGRATE_CODE) {
            mUserType = UserType.ANYNOMOUS_TYPE
        }

        val loginCache = LoginCache.Builder().setLoginType(mUserType).setLoginUniqueId(uniqueId).setLoginResult(loginResult).build()
        // Entries are stored by type, with the unique id kept inside the entry for lookups by
        // getLoginCache.
        LoginCacheManager.save(mUserType, loginCache)
    }

    /**
     * Called from handleCallbackSuccess for every failure except locked or changed accounts.
     */
    protected fun clearLoginCache(context: Context?, loginType: UserType) {
        LoginCacheManager.removeCache(context, loginType)
    }

    open fun handleLoginSuccessCallback(activity: Activity, userType: UserType, msg: String, result: JSONObject, callback: ResultCallback2<Map<String, String>>) {
        // optString gives "" for any missing key, so every key below is always present in the map.
        val data = HashMap<String, String>(32)
        data.put("USER_TYPE", userType.toString())
        data.put("UID", result.optString("UID"))
        data.put("msg", msg)
        data.put("TIMESTAMP", result.optString("TIMESTAMP"))
        data.put("LOGIN_ACCOUNT", result.optString("LOGIN_ACCOUNT"))
        data.put("GAME_TOKEN", result.optString("GAME_TOKEN"))
        data.put("LOGIN_TOKEN", result.optString("LOGIN_TOKEN"))
        data.put("SID", result.optString("SID"))
        data.put("PID", result.optString("PID"))
        data.put("NEED_COMPLETE", result.optString("NEED_COMPLETE"))
        data.put("REMARK", result.optString("REMARK"))
        data.put("IS_UPGRADE", result.optString("IS_UPGRADE"))
        data.put("UPGRADE_NAME", result.optString("UPGRADE_NAME"))
        data.put("AREA", result.optString("AREA"))
        data.put(KEY_FBID, result.optString(KEY_FBID))

        // 该账号已缓存的登录类型
        val loginStore = LoginCacheManager
        // Login types already cached for this UID are formatted into one string under
        // CACHE_LOGIN_TYPES.
        val neededFillTypeList = loginStore.getCachedUserTypes(result.optString("UID"))
        data.put(CACHE_LOGIN_TYPES, loginStore.formatUserTypes(neededFillTypeList))

        // Example: if preUid is "42" and the reply's UID is "42", the value is "0"; a UID of "43"
        // gives "1".
        data.put(KEY_IS_UID_CHANGED, if (UserInformation.getInstance().getPreUid().equals(result.optString("UID"))) "0" else "1")
        data.put("AGREEMENT_URLS", result.optString("AGREEMENT_URLS"))
        // Success is always reported with status 1.
        callback.onSuccess(1, data)
    }

    private fun handleMigrateCodeSuccess(activity: Activity, result: JSONObject, callback: ResultCallback2<Map<String, String>>) {
        LogHelper.i(TAG, " handleMgCodeLoginCallbackSucc result = ${StringUtils.toLogString(result)}")
        // Only a result of 1 sets the first-migrate flag and clears auto-login V2. Every reply,
        // successful or not, then goes through handleCallbackSuccess with MIGRATE_CODE and "" as
        // the unique id.
        if (result.optInt("result") == 1) {
            // 标志迁移码登录成功
            GlobalLoginDao.setFirstMigrateCodeLogin(activity, true)
            GlobalLoginDao.setAutoLoginV2(activity, false)
        }
        handleCallbackSuccess(activity, UserType.MIGRATE_CODE, "", result, callback)
    }

    /**
     * 网络错误时尝试使用登录缓存
     */
    protected open fun handleNetError(activity: Activity, type: UserType, uniqueId: String?, requestEntity: RequestEntity?, errorCode: Int, errorMsg: String, callback: ResultCallback2<Map<String, String>>) {
        LogHelper.d("BaseLoginImpl","handleCallbackNetError activity=$activity type=$type uniqueId=$uniqueId requestEntity=$requestEntity errorCode=$errorCode errorMsg=$errorMsg callback=$callback")

        // With the cache switched off, the network error goes straight to onError.
        if (!SDKInformation.getInstance().dataBundle.getBoolData("RiverSDK.OpenLoginCache", true)) {
            LogHelper.d(TAG, "handleCallbackNetError use cache not open!!")
            callback.onError(errorCode, errorMsg)
            return
        }

        if (type == UserType.MIGRATE_CODE) {
            callback.onError(errorCode, errorMsg)
            return
        }

        val store = LoginCacheManager
        val userType = type
        // The lookup uses the requested type and unique id. Offline logins from doLoginAction pass
        // "" as the unique id.
        val loginCache = store.getLoginCache(userType, uniqueId)
        if (loginCache != null) {
            LogHelper.d(TAG, "use cache:" + StringUtils.toLogString(loginCache))
            val cachedUserType: UserType = loginCache.loginType
            val cachedResult: JSONObject = loginCache.loginResult
            // The cached type, not the requested one, is reported. isReuse true keeps the replay
            // from being cached again.
            handleCallbackSuccess(activity, cachedUserType, uniqueId, cachedResult, callback, true)

            // The cache-login record is written after the callback has run and includes the
            // network error message.
            store.recordCacheLogin(uniqueId, userType, errorMsg, loginCache)
        } else {
            callback.onError(errorCode, errorMsg)
        }
    }

    /**
     * Empty by default; subclasses override it.
     */
    open fun onLoginError(activity: Activity, errorCode: Int, errorMsg: String, callback: SDKCallback) {

    }

    open fun showWelcomeDialog(activity: Activity?, callback: WelcomeDialog.Callback?) {
        // The work is posted to TaskExecutor, so the callback may run after this method returns.
        TaskExecutor.getInstance().post {
            val showWelcomeDialogSetting = SDKInformation.getInstance().getRiverSDKSettings(activity).showWelcomeDialog

            // The duration defaults to 1. Example: a setting of "2.5" gives 2.5, while "abc" fails
            // to parse and falls back to 1.0.
            var duration = 1f
            if (!showWelcomeDialogSetting.isNullOrEmpty()) {
                try {
                    duration = showWelcomeDialogSetting.toFloat()
                } catch (e: NumberFormatException) {
                    duration = 1.0f
                }
            }


            // The negated comparison also treats NaN, which "NaN".toFloat() yields, as not
            // positive, so a zero, negative or NaN duration finishes without a dialog.
            if (!(duration > 0f)) {
                callback?.onFinished()
                return@post
            }

            // TimeUtils2 decides from activity state whether the welcome dialog is due; if not,
            // the callback finishes at once.
            val showWelcome = TimeUtils2.shouldShowWelcome(activity)
            if (!showWelcome) {
                callback?.onFinished()
                return@post
            }

            val dialog = WelcomeDialog(activity as Activity, duration, callback)
            var displayName: String? = GlobalUserInformation.getDisplayName()

            // An empty display name counts as missing, so the login account is shown instead.
            if (displayName != null && displayName.length <= 0) {
                displayName = null
            }


            if (displayName == null) {
                displayName = UserInformation.getInstance().getLoginAccount()
            }

            dialog.show(displayName!!)
        }
    }

    /**
     * Empty by default. emailLogin and phoneLogin call it when there is no input, the login type's
     * dialog is not enabled, and userMode is "1".
     */
    open fun onLogoutHook(activity: Activity) {

    }

    /**
     * Empty by default; handleLoginFailed calls it with ERROR_CODE_GOOGLE_GAME_RETRY.
     */
    open fun onLoginStatusChanged(activity: Activity?, code: Int) {

    }

    /**
     * 普通账号登录，由子类实现
     */
    open fun onNormalLoginHook(activity: Activity, dataBundle: DataBundle, loginCallback: ResultCallback2<Map<String, String>>) {

    }

    /**
     * 游客登录的扩展口，由子类实现
     */
    open fun onAnonymousLoginHook(activity: Activity, loginCallback: ResultCallback2<Map<String, String>>) {

    }

    /**
     * 迁移码登录的扩展口，由子类实现
     */
    open fun onMigrateLoginHook(activity: Activity, dataBundle: DataBundle, loginCallback: ResultCallback2<Map<String, String>>) {

    }

    /**
     * Suspends until doLoginAction's callback fires; LoginResultCallback turns that outcome into
     * the returned ApiResponse.
     */
    suspend fun doLoginActionSuspend(activity: Activity, loginType: UserType, dataBundle: DataBundle?): ApiResponse {
        LogHelper.d("BaseLoginImpl", "doLoginAction activity=$activity loginType=$loginType dataBundle=$dataBundle")

        val result = suspendCoroutine<ApiResponse> { cont ->
            doLoginAction(activity, loginType, dataBundle, LoginResultCallback(cont))
        }

        return result
    }

    /**
     * 登录失败回调处理
     */
    private class LoginFailedCallback(private val originCallback: ResultCallback2<Map<String, String>>, private val innerData: JSONObject?, private val errorCode: Int, private val errorMsg: String?)
        : ResultCallback2<Map<String, String>> {

        /**
         * Success is passed through unchanged.
         */
        override fun onSuccess(statusCode: Int, result: Map<String, String>) {
            originCallback.onSuccess(statusCode, result)
        }

        /**
         * Errors keep their own code and message; only onFailure is rewritten.
         */
        override fun onError(code: Int, msg: String) {
            originCallback.onError(code, msg)
        }

        /**
         * Example: handleLoginFailed with code -900209 and non-null data later calls onFailure(0,
         * msg), and the caller receives -900209 with the stored message. When the stored message
         * is null, the incoming msg is used. With null data, the caller receives 0 and msg as they
         * were.
         */
        override fun onFailure(code: Int, msg: String) {
            LogHelper.d(TAG, "loginFailedCallback onFailure $msg errorCode=$errorCode")
            if (innerData == null) {
                originCallback.onFailure(code, msg)
            } else {
                originCallback.onFailure(errorCode, errorMsg ?: msg)
            }
        }
    }

    /**
     * 平台登出回调，只做日志记录
     */
    private class ResetLoginCallback : ResultCallback2<Map<String, String>> {

        /**
         * Logs only; used where a platform logout runs alongside another login and its outcome
         * must not reach the game.
         */
        override fun onSuccess(statusCode: Int, result: Map<String, String>) {
            LogHelper.d(TAG, "resetLogin success statusCode=$statusCode")
        }

        override fun onError(code: Int, msg: String) {
            LogHelper.i(TAG, "resetLogin Error: code = $code msg = $msg")
        }

        override fun onFailure(errorCode: Int, errorMsg: String) {
            LogHelper.i(TAG, "resetLogin Failed: errorCode = $errorCode errorMsg = $errorMsg")
        }
    }

    /**
     * 发起登录请求，默认成功后交给 handleCallbackSuccess 处理
     */
    fun requestServerByCoroutine(activity: Activity,
                                 url: String,
                                 requestBundle: Bundle,
                                 userType: UserType,
                                 userId: String?,
                                 callback: ResultCallback2<Map<String, String>>,
                                 callbackSuccessAction: (jsonResult: JSONObject) -> Unit = {
                                     handleCallbackSuccess(activity, userType, userId, it, callback)
                                 },
                                 isRegister: Boolean = false) {
        // Marks the server login start for this type before launching. The default success action
        // sends the reply to handleCallbackSuccess with the same type, unique id and callback.
        // Kotlin lets a default value refer to earlier parameters.
        markServerLoginStart(userType)
        // The coroutine runs on the main dispatcher in GlobalScope, so it is not cancelled with
        // the activity.
        GlobalScope.launch (Dispatchers.Main) {
            try {
                val jsonResult = NetRequestManager.getInstance().doBundlePostRequestSuspend(url, requestBundle, isRegister)
                // The success action runs inside the try block, so an exception thrown while
                // handling the reply is also routed to handleNetError.
                callbackSuccessAction(jsonResult)
            } catch (e: Exception) {
                // Network failures are reported with code -1 and no RequestEntity; the exception
                // message, or "", becomes the error text.
                handleNetError(activity, userType, userId, null, -1, e.message ?: "", callback)
            }
        }
    }

}
