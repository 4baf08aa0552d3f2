package com.lanrato.riversdk.loginbase

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.ActionManager
import com.lanrato.riversdk.a.AuthAction
import com.lanrato.riversdk.auth.AuthListener
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.login5.LoginAuthListener
import org.json.JSONObject

/**
 * The platform side of a login: signs the user in to (or out of) the platform of a login type
 * through its AuthHandler (ActionManager), then hands the platform's answer to the matching
 * request*Login, which asks the SDK server. Subclasses (BaseLoginManager) build those requests.
 */
open class LoginTypeUtils {

    /** The auth action waiting for an activity result, if any. */
    private var pendingAction: AuthAction? = null

    private val stageStart = HashMap<String, Long>()

    open fun requestNaverLogin(activity: Activity, accessToken: String?, isAutoLogin: Boolean,
                               loginCallback: ResultCallback2<Map<String, String>>) {
        unsupported(UserType.NAVER_TYPE, loginCallback)
    }

    open fun requestLineLogin(activity: Activity, userId: String?, accessToken: String?, isAutoLogin: Boolean,
                              loginCallback: ResultCallback2<Map<String, String>>) {
        unsupported(UserType.LINE_TYPE, loginCallback)
    }

    open fun requestVkLogin(activity: Activity, accessToken: String?, vkUserId: String?, isAutoLogin: Boolean,
                            loginCallback: ResultCallback2<Map<String, String>>) {
        unsupported(UserType.VK_TYPE, loginCallback)
    }

    open fun requestHuaweiLogin(activity: Activity, ts: String?, playerId: String?, playerLevel: String?, playerSign: String?,
                                isAutoLogin: Boolean, loginCallback: ResultCallback2<Map<String, String>>) {
        unsupported(UserType.HUAWEI_TYPE, loginCallback)
    }

    open fun requestGoogleLogin(activity: Activity, userId: String?, authCode: String?, idToken: String?, isAutoLogin: Boolean,
                                loginCallback: ResultCallback2<Map<String, String>>) {
        unsupported(UserType.GOOGLE_TYPE, loginCallback)
    }

    open fun requestGoogleGameLogin(activity: Activity, userId: String?, authCode: String?, idToken: String?, isAutoLogin: Boolean,
                                    pgsId: String?, serverAuthToken: String?, callback: ResultCallback2<Map<String, String>>) {
        unsupported(UserType.GOOGLE_GAME_TYPE, callback)
    }

    open fun requestFacebookLogin(activity: Activity, userId: String?, accessToken: String?, businessToken: String?, isAutoLogin: Boolean,
                                  loginCallback: ResultCallback2<Map<String, String>>) {
        unsupported(UserType.FACEBOOK_TYPE, loginCallback)
    }

    open fun requestTwitterLogin(activity: Activity, userId: String?, userName: String?, token: String?, secret: String?,
                                 isAutoLogin: Boolean, loginCallback: ResultCallback2<Map<String, String>>) {
        unsupported(UserType.TWITTER_TYPE, loginCallback)
    }

    /** Gives an activity result to the platform sign-in waiting for it. */
    open fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        val action = pendingAction ?: return
        if (activity != null && data != null) {
            action.handleAuthResult(activity, requestCode, resultCode, data)
        }
    }

    /** Signs in to the type's platform, then to the SDK server with the platform's answer. */
    open fun dispatchLogin(activity: Activity, userType: UserType, isAutoLogin: Boolean, extra: Bundle?,
                           callback: ResultCallback2<Map<String, String>>) {
        val platform = userType.platform
        if (platform == null) {
            unsupported(userType, callback)
            return
        }
        authorize(activity, userType, platform, 0, extra ?: Bundle(), object : AuthCallback(callback) {
            override fun onSuccess(result: Bundle) {
                requestServerLogin(activity, userType, isAutoLogin, result, callback)
            }
        })
    }

    /** As dispatchLogin, with the extra fields the platform's sign-in takes. */
    open fun dispatchLoginWithExtra(activity: Activity?, userType: UserType, extra: Bundle?,
                                    callback: ResultCallback2<Map<String, String>>?) {
        val cb = callback ?: NO_CALLBACK
        val act = activity ?: RiverSDKApplicationProxy.getCurrentActivity()
        if (act == null) {
            cb.onFailure(0, "no activity to sign in with")
            return
        }
        dispatchLogin(act, userType, false, extra, cb)
    }

    fun platformLogin(activity: Activity, userType: UserType, extra: Bundle?, callback: ResultCallback2<Map<String, String>>) {
        if (userType == UserType.GOOGLE_TYPE) {
            dispatchLoginWithExtra(activity, userType, extra, callback)
        } else {
            dispatchLogin(activity, userType, false, extra, callback)
        }
    }

    fun platformLogin(activity: Activity, userType: UserType, callback: ResultCallback2<Map<String, String>>) {
        platformLogin(activity, userType, null, callback)
    }

    /**
     * Google sign-in through Credential Manager (the GOOGLE_LOGIN_LIB of the extras picks nothing
     * else here: the legacy Google Sign-In library is not in this build), then the server login.
     */
    fun googleLogin(activity: Activity?, extra: Bundle, callback: ResultCallback2<Map<String, String>>?) {
        val cb = callback ?: NO_CALLBACK
        val act = activity ?: RiverSDKApplicationProxy.getCurrentActivity()
        if (act == null) {
            cb.onFailure(0, "no activity to sign in with")
            return
        }
        authorize(act, UserType.GOOGLE_TYPE, PlatformInfo.Platform.GOOGLE_CREDENTIAL, 0, extra, object : AuthCallback(cb) {
            override fun onSuccess(result: Bundle) {
                requestGoogleLogin(act, result.getString("userId"), result.getString("authCode"),
                    result.getString("idToken"), false, cb)
            }
        })
    }

    /**
     * Signs out of the type's platform. Types without a platform, or whose platform sign-in is
     * not in this build, have nothing to sign out of and succeed at once.
     */
    fun logoutPlatform(context: Context, userType: UserType, callback: ResultCallback2<Map<String, String>>) {
        val platform = if (userType == UserType.GOOGLE_TYPE) PlatformInfo.Platform.GOOGLE_CREDENTIAL else userType.platform
        val activity = context as? Activity ?: RiverSDKApplicationProxy.getCurrentActivity()
        if (platform == null || activity == null || !ActionManager.getInstance().isAvailable(platform)) {
            callback.onSuccess(1, mapOf("msg" to "success"))
            return
        }
        authorize(activity, userType, platform, 1, Bundle(), object : AuthCallback(callback) {
            override fun onSuccess(result: Bundle) {
                callback.onSuccess(1, mapOf("msg" to (result.getString("msg") ?: "success")))
            }
        })
    }

    /** Clears the platform's session (after the platform refused its token), answer optional. */
    fun clearPlatformSession(activity: Activity, userType: UserType, callback: ResultCallback2<Map<String, String>>?) {
        logoutPlatform(activity, userType, callback ?: NO_CALLBACK)
    }

    fun clearLoginCacheWithCallback(activity: Activity, userType: UserType, callback: ResultCallback2<Map<String, String>>) {
        com.lanrato.riversdk.login.LoginCacheManager.removeCache(activity, userType)
        callback.onSuccess(1, emptyMap())
    }

    /** Signs in to the server with a Play Games player (pgsId, serverAuthToken of pgsInfo). */
    fun startLoginWithJson(activity: Activity, userType: UserType, extra: Bundle?, pgsInfo: JSONObject,
                           callback: ResultCallback2<Map<String, String>>) {
        LogHelper.d(TAG, "startLoginWithJson lastType=$userType")
        requestGoogleGameLogin(activity, pgsInfo.optString("userId"), pgsInfo.optString("authCode"),
            pgsInfo.optString("idToken"), true, pgsInfo.optString("pgsId"), pgsInfo.optString("serverAuthToken"), callback)
    }

    /** Google sign-in only (authType 0 in, 1 out), answering with the platform's fields. */
    fun requestGoogleAuth(activity: Activity, authType: Int, listener: AuthListener<Bundle>) {
        authorize(activity, UserType.GOOGLE_TYPE, PlatformInfo.Platform.GOOGLE_CREDENTIAL, authType, Bundle(), listener)
    }

    /** The other Google library: Credential Manager as well, the only one in this build. */
    fun requestGoogleAuthWithOtherLib(activity: Activity, authType: Int, listener: AuthListener<Bundle>) {
        requestGoogleAuth(activity, authType, listener)
    }

    fun requestFacebookAuth(activity: Activity, authType: Int, extra: Bundle, listener: AuthListener<Bundle>) {
        authorize(activity, UserType.FACEBOOK_TYPE, PlatformInfo.Platform.FACEBOOK, authType, extra, listener)
    }

    /** Reports that a login of this type starts. */
    fun chooseLoginOrReportAction(userType: UserType) {
        markStage(userType, "login_start")
    }

    fun markPlatformLoginStart(userType: UserType) {
        markStage(userType, "platform_login_start")
    }

    fun markServerLoginStart(userType: UserType) {
        markStage(userType, "server_login_start")
    }

    private fun markStage(userType: UserType, stage: String) {
        val now = System.currentTimeMillis()
        val params = HashMap<String, Any>(4)
        params["loginType"] = userType.toString()
        stageStart.put(userType.toString(), now)?.let { params["sinceLastStage"] = now - it }
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", stage, params)
    }

    private fun requestServerLogin(activity: Activity, userType: UserType, isAutoLogin: Boolean, r: Bundle,
                                   callback: ResultCallback2<Map<String, String>>) {
        when (userType) {
            UserType.GOOGLE_TYPE, UserType.GOOGLE_CREDENTIAL -> requestGoogleLogin(activity, r.getString("userId"),
                r.getString("authCode"), r.getString("idToken"), isAutoLogin, callback)
            UserType.GOOGLE_GAME_TYPE -> requestGoogleGameLogin(activity, r.getString("userId"), r.getString("authCode"),
                r.getString("idToken"), isAutoLogin, r.getString("pgsId"), r.getString("serverAuthToken"), callback)
            UserType.FACEBOOK_TYPE -> requestFacebookLogin(activity, r.getString("userId"), r.getString("accessToken"),
                r.getString("businessToken"), isAutoLogin, callback)
            UserType.TWITTER_TYPE -> requestTwitterLogin(activity, r.getString("userId"), r.getString("userName"),
                r.getString("token"), r.getString("secret"), isAutoLogin, callback)
            UserType.LINE_TYPE -> requestLineLogin(activity, r.getString("userId"), r.getString("accessToken"), isAutoLogin, callback)
            UserType.NAVER_TYPE -> requestNaverLogin(activity, r.getString("accessToken"), isAutoLogin, callback)
            UserType.VK_TYPE -> requestVkLogin(activity, r.getString("accessToken"), r.getString("userId"), isAutoLogin, callback)
            UserType.HUAWEI_TYPE -> requestHuaweiLogin(activity, r.getString("ts"), r.getString("playerId"),
                r.getString("playerLevel"), r.getString("playerSign"), isAutoLogin, callback)
            else -> unsupported(userType, callback)
        }
    }

    /** Runs the platform's sign-in (authType 0) or sign-out (1); failures are tracked. */
    protected fun authorize(activity: Activity, userType: UserType, platform: PlatformInfo.Platform, authType: Int,
                            extra: Bundle, listener: AuthListener<Bundle>) {
        val action = AuthAction().setPlatform(platform).setListener(LoginAuthListener(userType, platform, listener))
        pendingAction = action
        action.startAuthWithExtras(activity, authType, extra)
    }

    private fun unsupported(userType: UserType, callback: ResultCallback2<Map<String, String>>) {
        val message = userType.getName() + " Login Unsupported!!!"
        LogHelper.e(TAG, message)
        callback.onFailure(0, message)
    }

    /** A platform answer that ends the login: errors, failures and cancels go to the callback. */
    abstract class AuthCallback(private val callback: ResultCallback2<Map<String, String>>) : AuthListener<Bundle> {
        override fun onError(code: Int, msg: String?, result: MutableMap<String, String>?) {
            callback.onError(code, msg ?: "")
        }

        override fun onFailure(code: Int, msg: String?) {
            callback.onFailure(code, msg ?: "")
        }

        override fun onCancel() {
            callback.onFailure(-1, ResourceUtils.getString(RiverSDKApplicationProxy.getContext(), "r1_user_cancel"))
        }
    }

    /** An AuthCallback made from a context and an optional login callback. */
    abstract class BundleCallbackBase(context: Context, callback: ResultCallback2<Map<String, String>>?) :
        AuthCallback(callback ?: NO_CALLBACK) {
        abstract override fun onSuccess(data: Bundle)
    }

    companion object {
        private const val TAG = "LoginTypeUtils"

        private val NO_CALLBACK = object : ResultCallback2<Map<String, String>> {
            override fun onSuccess(statusCode: Int, result: Map<String, String>?) {}
            override fun onFailure(statusCode: Int, errorMsg: String?) {
                LogHelper.w(TAG, "unanswered failure $statusCode $errorMsg")
            }

            override fun onError(statusCode: Int, errorMsg: String?) {
                LogHelper.w(TAG, "unanswered error $statusCode $errorMsg")
            }
        }

        /** Types that sign in through a platform (a third-party account). */
        @JvmStatic
        fun isThirdPartyType(userType: UserType): Boolean = when (userType) {
            UserType.GOOGLE_TYPE, UserType.GOOGLE_GAME_TYPE, UserType.GOOGLE_CREDENTIAL, UserType.FACEBOOK_TYPE,
            UserType.TWITTER_TYPE, UserType.LINE_TYPE, UserType.NAVER_TYPE, UserType.DMM_TYPE, UserType.HUAWEI_TYPE,
            UserType.VK_TYPE -> true
            else -> false
        }

        /**
         * Types the server keeps a login for (auto_login_v2), so the next auto login needs no new
         * platform sign-in or code: the third-party types, email and phone.
         */
        @JvmStatic
        fun supportsCacheLogin(userType: UserType): Boolean =
            isThirdPartyType(userType) || userType == UserType.EMAIL_TYPE || userType == UserType.PHONE_TYPE

        /** Types whose login keeps the logged-in flag (the account entered in the login view). */
        @JvmStatic
        fun shouldSaveLoginState(userType: UserType): Boolean = userType == UserType.NORMAL_TYPE
    }
}
