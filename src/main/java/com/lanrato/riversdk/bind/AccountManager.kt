package com.lanrato.riversdk.bind

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.event.Event
import com.lanrato.riversdk.event.EventMessage
import com.lanrato.riversdk.eventbus.EventBus
import com.lanrato.riversdk.globallogin.GlobalLoginDao
import com.lanrato.riversdk.login2.BaseLoginManager
import com.lanrato.riversdk.login2.GlobalAutoLoginManager
import com.lanrato.riversdk.login2.KoreaLoginHelper
import com.lanrato.riversdk.login2.LeisureLoginManager
import com.lanrato.riversdk.login2.LoginManager
import com.lanrato.riversdk.login4.PermissionLoginWrapper
import com.lanrato.riversdk.response.ApiResponse
import com.lanrato.riversdk.response.LoginResultCallback
import kotlin.coroutines.suspendCoroutine

/**
 * Every login of the SDK goes through here. It picks the login manager the game asks for, runs
 * auto, platform and switch logins and logouts as suspend calls answering with an ApiResponse,
 * hands successful logins to the game and tells the rest of the SDK through the event bus:
 * "LOGIN" after a login reached the game, "SWITCH_ACCOUNT" after a switch login, "LOGOUT" after a
 * logout.
 *
 * The manager: "RiverSDK.OpenLeisureMode" (manifest meta-data) picks LeisureLoginManager; else the
 * cloud setting showPreLoginView "1" the Korean privacy login (KoreaLoginHelper); else userMode
 * "1" (an account is required) LoginManager, which opens the login view; else
 * GlobalAutoLoginManager, which falls back to a guest login.
 */
object AccountManager {
    private const val TAG = "AccountManager"

    const val EVENT_LOGIN = "LOGIN"
    const val EVENT_LOGOUT = "LOGOUT"
    const val EVENT_SWITCH_ACCOUNT = "SWITCH_ACCOUNT"

    private var manager: BaseLoginManager? = null

    /** The login manager the current settings ask for; the same instance while they do not change. */
    @JvmStatic
    fun getLoginManager(): BaseLoginManager {
        val context: Context? = RiverSDKApplicationProxy.getContext()
        val wanted: Class<out BaseLoginManager> = when {
            SDKInformation.getInstance().dataBundle.getBoolData("RiverSDK.OpenLeisureMode", false) ->
                LeisureLoginManager::class.java
            "1" == SDKInformation.getInstance().getRiverSDKSettings(context).showPreLoginView -> KoreaLoginHelper::class.java
            "1" == SDKInformation.getInstance().getRiverSDKSettings(context).userMode -> LoginManager::class.java
            else -> GlobalAutoLoginManager::class.java
        }
        val current = manager
        if (current != null && current.javaClass == wanted) {
            return current
        }
        val created = wanted.getDeclaredConstructor().newInstance()
        LogHelper.i(TAG, "login manager: ${wanted.simpleName}")
        manager = created
        return created
    }

    private var accountLoginManager: LoginManager? = null

    /**
     * The manager of account (password) login and register: the chosen one when it is a
     * LoginManager; else a LoginManager of its own (the other managers have no account login).
     */
    @JvmStatic
    fun getAccountLoginManager(): BaseLoginManager {
        val current = getLoginManager()
        if (current is LoginManager) {
            return current
        }
        return accountLoginManager ?: LoginManager().also { accountLoginManager = it }
    }

    /**
     * Whether a login (scene 1) or an account page (scene 2) may start now: the activity is
     * usable and, for a login, none is running.
     */
    suspend fun isAutoLoginAvailable(activity: Activity, scene: Int): Boolean {
        if (activity.isFinishing) {
            LogHelper.w(TAG, "isAutoLoginAvailable scene=$scene: activity finishing")
            return false
        }
        if (scene == 1 && loginRunning) {
            LogHelper.w(TAG, "isAutoLoginAvailable: a login is running")
            return false
        }
        return true
    }

    @Volatile
    private var loginRunning = false

    /**
     * Signs in again as the stored user (or as a guest when there is none, with
     * GlobalAutoLoginManager). Play Games first when it is signed in, and the phone-login check
     * when the game offers phone login (PermissionLoginWrapper). With LoginManager and no stored
     * session, the login view opens and its result reaches the game through the LOGIN callback.
     */
    suspend fun autoLogin(activity: Activity): ApiResponse {
        // A stored account login signs in again with its stored name and password.
        val storedType = UserType.toUserType(GlobalLoginDao.getUserType(activity))
        val loginManager = if (storedType == UserType.NORMAL_TYPE) getAccountLoginManager() else getLoginManager()
        return running {
            suspendCoroutine { cont ->
                PermissionLoginWrapper(loginManager).onAnonymousLoginHook(activity, LoginResultCallback(cont))
            }
        }
    }

    /** Signs in with the given type (guest, a platform...), its extra fields in the bundle. */
    suspend fun loginPlatform(activity: Activity, userType: UserType, bundle: Bundle?): ApiResponse {
        val data = DataBundle()
        if (bundle != null) {
            data.putBundle(bundle)
        }
        return login(activity, userType, data)
    }

    /**
     * Switches to the account the bundle names (USERTYPE and that type's fields: LOGIN_USERNAME
     * and LOGIN_PWD, LOGIN_PLATFORM_ACCOUNT and LOGIN_VERIFY_CODE, MIGRATE_CODE...). On success
     * "SWITCH_ACCOUNT" is posted with the new user.
     */
    suspend fun loginWithBundle(activity: Activity, dataBundle: DataBundle): ApiResponse {
        val userType = UserType.toUserType(dataBundle.getStringData(BaseLoginManager.KEY_USER_TYPE))
        val result = login(activity, userType, dataBundle)
        if (result.isSuccess()) {
            EventBus.post(EventMessage(EVENT_SWITCH_ACCOUNT, Event(result.code, result.message, result.data ?: emptyMap())))
        }
        return result
    }

    private suspend fun login(activity: Activity, userType: UserType, dataBundle: DataBundle): ApiResponse {
        if (userType == UserType.NORMAL_TYPE &&
            (dataBundle.getStringData(BaseLoginManager.KEY_LOGIN_USERNAME, "").isNullOrEmpty() ||
                dataBundle.getStringData(BaseLoginManager.KEY_LOGIN_PWD, "").isNullOrEmpty())) {
            // LoginManager would open the login view and never answer.
            return ApiResponse(0, ResourceUtils.getString(activity, "g1_sdk_account_pwd_empty"))
        }
        val loginManager = if (userType == UserType.NORMAL_TYPE) getAccountLoginManager() else getLoginManager()
        return running {
            suspendCoroutine { cont ->
                loginManager.doLoginAction(activity, userType, dataBundle, LoginResultCallback(cont))
            }
        }
    }

    private inline fun running(block: () -> ApiResponse): ApiResponse {
        loginRunning = true
        try {
            return block()
        } finally {
            loginRunning = false
        }
    }

    /**
     * Signs the user out of the given platform (null: the current login type). On success the
     * user is cleared and "LOGOUT" is posted.
     */
    suspend fun platformLogout(context: Context, userType: UserType?): ApiResponse {
        val type = userType ?: UserInformation.getInstance().getCurUserType()
            ?: UserType.toUserType(GlobalLoginDao.getUserType(context))
        val result = getLoginManager().logout(context, type)
        if (result.isSuccess()) {
            val data = HashMap<String, String>(result.data ?: emptyMap())
            data.putIfAbsent("msg", result.message)
            data.putIfAbsent("USER_TYPE", type.toString())
            EventBus.post(EventMessage(EVENT_LOGOUT, Event(result.code, result.message, data)))
            return ApiResponse(result.code, result.message, data)
        }
        return result
    }

    /** Opens the login view of the chosen manager (LoginManager's; others open LoginManager's). */
    fun showLoginView(activity: Activity) {
        val loginManager = getLoginManager()
        if (loginManager is LoginManager) {
            loginManager.showLogin(activity, null)
        } else {
            LoginManager().showLogin(activity, null)
        }
    }

    /** A login reached the end: welcome the user, tell the SDK ("LOGIN") and the game. */
    fun onLoginSuccess(params: Map<String, String>, callback: SDKCallback?) {
        LogHelper.i(TAG, "login success uid=${params["UID"]}")
        RiverSDKApplicationProxy.getCurrentActivity()?.let { getLoginManager().showWelcomeDialog(it, null) }
        EventBus.post(EventMessage(EVENT_LOGIN, Event(1, params["msg"] ?: "success", params)))
        callback?.onResult(1, params)
    }

    /** Hands a result to a game callback as it is. */
    fun callback(params: Map<String, String?>, callback: SDKCallback?) {
        val clean = HashMap<String, String>(params.size)
        for ((key, value) in params) {
            clean[key] = value ?: ""
        }
        callback?.onResult(1, clean)
    }

    /**
     * The login failed where the user can read why: a dialog with the message; OK answers
     * onConfirm, Cancel or back answers onCancel, each with the message. With no usable activity
     * onCancel answers at once.
     */
    fun showErrorDialog(activity: Activity?, message: String, onConfirm: (String) -> Unit, onCancel: (String) -> Unit) {
        if (activity == null || activity.isFinishing) {
            onCancel(message)
            return
        }
        activity.runOnUiThread {
            var answered = false
            AlertDialog.Builder(activity)
                .setTitle(ResourceUtils.getString(activity, "g1_sdk_login_failed_title"))
                .setMessage(message)
                .setPositiveButton(ResourceUtils.getString(activity, "g1_sdk_ok")) { _, _ ->
                    answered = true
                    onConfirm(message)
                }
                .setNegativeButton(ResourceUtils.getString(activity, "g1_sdk_cancel_text")) { _, _ ->
                    answered = true
                    onCancel(message)
                }
                .setOnDismissListener {
                    if (!answered) {
                        onCancel(message)
                    }
                }
                .show()
        }
    }

    fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        manager?.onActivityResult(activity, requestCode, resultCode, data)
        accountLoginManager?.takeIf { it !== manager }?.onActivityResult(activity, requestCode, resultCode, data)
    }

    fun onDestroy(activity: Activity) {
        LogHelper.d(TAG, "onDestroy $activity")
        loginRunning = false
    }

    /** The bind/complete-info page closed without a bind: the game's bind callback hears -1. */
    fun onBindCancelled(activity: Activity?) {
        val callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.ACCOUNT_BINDINFO)
        callback?.onResult(-1, mapOf("msg" to ResourceUtils.getString(activity ?: RiverSDKApplicationProxy.getContext(), "r1_user_cancel")))
    }

    /** The login view bound an account: the game's bind callback hears the current user. */
    fun onBindSuccess(activity: Activity) {
        val callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.ACCOUNT_BINDINFO)
        val info = UserInformation.getInstance()
        callback?.onResult(1, mapOf(
            "USER_TYPE" to (info.getCurUserType() ?: UserType.NULL_TYPE).toString(),
            "UID" to info.getUserId(),
            "GAME_TOKEN" to info.getGameToken(),
            "TIMESTAMP" to info.getLoginTimeStamp(),
            "msg" to ResourceUtils.getString(activity, "r1_sdk_bind_success")
        ))
    }

    /** The server no longer knows the stored account: forget it, so auto login does not retry it. */
    fun clearLocalBinding(activity: Activity) {
        val name = GlobalLoginDao.getUsername(activity)
        if (name.isNotEmpty()) {
            GlobalLoginDao.removeAccount(activity, name)
        }
        GlobalLoginDao.setAutoLogon(activity, false)
        GlobalLoginDao.setLoginType(activity, UserType.NULL_TYPE)
        GlobalLoginDao.setAutoLoginV2(activity, false)
    }
}
