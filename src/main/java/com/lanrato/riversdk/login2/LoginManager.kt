/*
 * Handles account login and registration: credentials from a DataBundle are signed with values
 * from the SDK config and posted to a login or register URL, and the JSON reply becomes saved
 * account data or a failure callback. Automatic login replays a stored session, either through the
 * cached path or through a fresh request with saved credentials. onLogoutHook leads to showLogin,
 * which clears the logged-in flag and opens SDKLoginActivity for a result under
 * REQUEST_CODE_GAME_LOGIN. handleLoginResult updates the saved account, login cache and logged-in
 * flag before the callback is called.
 */
package com.lanrato.riversdk.login2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.globalutils.ResourceAdapters
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.SignUtils2
import com.lanrato.riversdk.domain.DomainUrls
import com.lanrato.riversdk.globallogin.GlobalLoginDao
import com.lanrato.riversdk.loginbase.LoginTypeUtils
import com.lanrato.riversdk.NetworkUtils
import com.lanrato.riversdk.StringUtils
import com.lanrato.riversdk.TimeUtils2
import org.json.JSONException
import org.json.JSONObject

open class LoginManager : BaseLoginManager() {

    /**
     * Registers an account with the same signed request as onNormalLoginHook, but sends it to
     * DomainUrls.registerUrl with isRegister = true, so the login cache is neither saved nor
     * cleared.
     */
    override fun onMigrateLoginHook(activity: Activity, dataBundle: DataBundle, loginCallback: ResultCallback2<Map<String, String>>) {
        // This check comes first, so an offline device gets code 10001 before any credential is
        // read.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            loginCallback.onError(10001, ResourceUtils.getString(activity, "g1_network_error_notice"))
            return
        }

        // 登录界面输入的用户名与密码
        val userName = dataBundle.getStringData("LOGIN_USERNAME", "")

        val password = dataBundle.getStringData("LOGIN_PWD", "")

        LogHelper.i(TAG, "register activity = $activity username = $userName")
        // With either field empty, only a warning is logged and loginCallback is not called,
        // unlike onNormalLoginHook, which opens the login view.
        if (!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(password)) {
            UserInformation.getInstance().setThirdPlatform("mac")
            val timeStamp = TimeUtils2.getTimeStamp()
            val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
            // 渠道code
            val productId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
            val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
            // SignUtils2 signs the plain concatenation of userName, password, gameCode, timeStamp
            // and secretKey with no separators, so the order of the parts decides the value; the
            // secret key itself is not sent.
            val sign = SignUtils2.sign(
                userName +
                    password +
                    gameCode +
                    timeStamp +
                    secretKey
            )
            // Six entries fill this bundle, and PRODUCTID travels under the gameId key.
            val data = Bundle(8)
            data.putString("loginName", userName)
            data.putString("loginPwd", password)
            data.putString("timeStamp", timeStamp)
            data.putString("gameCode", gameCode)
            data.putString("gameId", productId)
            data.putString("sign", sign)

            requestServerByCoroutine(activity, DomainUrls.registerUrl, data, UserType.NORMAL_TYPE, userName, loginCallback, {
                handleLoginResult(activity, UserType.NORMAL_TYPE, true, userName, password, it, loginCallback)
            }, true)
        } else {
            LogHelper.w(TAG, "register the username or pwd is empty!")
        }
    }

    /**
     * With no cached session the login view is shown; otherwise the stored user type picks the
     * credentials and the login path.
     */
    override fun onAnonymousLoginHook(activity: Activity, callback: ResultCallback2<Map<String, String>>) {
        // 是否能够自动登录
        val canAutoLogin = hasCachedSession(activity)
        if (!canAutoLogin) {
            LogHelper.i(TAG, "doAutoLoginAction canAutoLogin=$canAutoLogin")
            onLogoutHook(activity)
            return
        }

        // 自动登录账号的类型
        val userCode = GlobalLoginDao.getUserType(activity)
        var autoLoginType: UserType
        // An empty stored code or the text of NULL_TYPE falls back to NORMAL_TYPE; any other code
        // goes through UserType.toUserType.
        autoLoginType = if (StringUtils.isNotEmpty(userCode) && userCode != UserType.NULL_TYPE.toString()) {
            UserType.toUserType(userCode)
        } else {
            UserType.NORMAL_TYPE
        }

        val data = DataBundle(4)
        // Only NORMAL_TYPE loads the saved username and password; other types continue with an
        // empty DataBundle.
        if (autoLoginType === UserType.NORMAL_TYPE) {
            val userName = GlobalLoginDao.getUsername(activity)
            data.putStringData("LOGIN_USERNAME", userName)
            val passwordEncode = GlobalLoginDao.getPassword(activity)
            data.putStringData("LOGIN_PWD", passwordEncode)
        }

        // The cache path needs both RiverSDK.OpenServerCache, true by default, and isAutoLoginV2;
        // if either is false, doLoginAction sends a new request with the data above.
        if (SDKInformation.getInstance().dataBundle.getBoolData("RiverSDK.OpenServerCache",
                true) && GlobalLoginDao.isAutoLoginV2(activity)) {
            loginFromCache(activity, autoLoginType, callback)
        } else {
            doLoginAction(activity, autoLoginType, data, callback)
        }
    }

    override fun onLogoutHook(activity: Activity) {
        showLogin(activity, null)
    }

    override fun onNormalLoginHook(activity: Activity, dataBundle: DataBundle, callback: ResultCallback2<Map<String, String>>) {
        // 登录界面输入的用户名与密码
        val userName = dataBundle.getStringData("LOGIN_USERNAME", "")

        val password = dataBundle.getStringData("LOGIN_PWD", "")

        LogHelper.i(TAG, "normalLogin activity = $activity username = $userName")
        if (!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(password)) {
            UserInformation.getInstance().setThirdPlatform("mac")
            val timeStamp = TimeUtils2.getTimeStamp()
            val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
            val productId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
            val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
            // The sign is built as in onMigrateLoginHook, and the two recipes must change together
            // to stay alike.
            val sign = SignUtils2.sign(
                userName +
                    password +
                    gameCode +
                    timeStamp +
                    secretKey
            )

            val data = Bundle(8)
            data.putString("loginName", userName)
            data.putString("loginPwd", password)
            data.putString("timeStamp", timeStamp)
            data.putString("gameCode", gameCode)
            data.putString("gameId", productId)
            data.putString("sign", sign)
            requestServerByCoroutine(activity, DomainUrls.sdkLoginUrl, data, UserType.NORMAL_TYPE, userName, callback, {
                handleLoginResult(activity, UserType.NORMAL_TYPE, false, userName, password, it, callback)
            })
        } else {
            LogHelper.w(TAG, "normalLogin the username or pwd is empty!")
            onLogoutHook(activity)
        }
    }

    /**
     * IS_CLOSE is false only when allowCloseLoginView is exactly "1"; "0", an empty value or any
     * other text lets the view close.
     */
    open fun showLogin(activity: Activity, extraData: Bundle?) {
        val allowClose = SDKInformation.getInstance().getRiverSDKSettings(activity).allowCloseLoginView != "1"
        showLoginView(activity, allowClose, extraData)
    }

    /**
     * The logged-in flag is cleared before launch, so the account counts as logged out while the
     * view is open; a passed-in Bundle is changed in place by adding IS_CLOSE.
     */
    private fun showLoginView(activity: Activity, isClose: Boolean, data: Bundle?) {
        GlobalLoginDao.setLoggedInFlag(activity, false)
        val bundle: Bundle = data ?: Bundle()
        bundle.putBoolean("IS_CLOSE", isClose)
        val iViewClass = ResourceAdapters.uiAdapter.getLoginContentViewClass()
        // Both launch paths use REQUEST_CODE_GAME_LOGIN, so one result handler covers them.
        SDKLoginActivity.startActivityForResult(activity, iViewClass, bundle, REQUEST_CODE_GAME_LOGIN)
    }

    /**
     * Unlike showLoginView, this neither sets IS_CLOSE nor clears the logged-in flag; extraData is
     * merged after IVIEW_CLASS_PATH, so the same key in extraData replaces it.
     */
    private fun startLoginActivity(activity: Activity, extraData: Bundle?) {
        val intent = Intent(activity, SDKLoginActivity::class.java)
        intent.putExtra(
            "IVIEW_CLASS_PATH",
            ResourceAdapters.uiAdapter.getLoginContentViewClass()
        )
        if (null != extraData) {
            intent.putExtras(extraData)
        }
        activity.startActivityForResult(intent, REQUEST_CODE_GAME_LOGIN)
    }

    /**
     * errorMsg picks the path: JSON object text such as {"code":1} is re-serialized into
     * LOGIN_FAIL_INFO and opens the login activity directly, while plain text such as timeout
     * throws JSONException, shows as a toast and leads to the normal login view.
     */
    override fun onLoginError(activity: Activity, errorCode: Int, errorMsg: String, callback: SDKCallback) {
        LogHelper.i(TAG, "handleAutoLoginFailed errorCode = $errorCode errorMsg=$errorMsg")

        // 自动登录失败，弹出登录框，并且提示登录失败信息
        try {
            // 弹出登录页面
            val data = Bundle(4)
            data.putString(
                "LOGIN_FAIL_INFO",
                JSONObject(errorMsg).toString()
            )
            startLoginActivity(activity, data)
        } catch (e: JSONException) {
            e.printStackTrace()
            ToastUtil.toastByData(activity, errorMsg, 17)
            // login sdk page when autoLogin failed
            onLogoutHook(activity)
        }
    }

    /**
     * The cache clear reports to an EmptyLoginCallback, so its outcome is discarded; the login
     * view is already shown by then.
     */
    override fun handleLoginErrorCode(activity: Activity, userType: UserType, callback: ResultCallback2<Map<String, String>>) {
        onLogoutHook(activity)
        clearLoginCacheWithCallback(activity, userType, EmptyLoginCallback())
    }

    /**
     * Success needs result equal to 1 and a data object; optInt gives 0 for a missing result, so
     * such a reply counts as a failure.
     */
    private fun handleLoginResult(activity: Activity, userType: UserType, isRegister: Boolean, name: String, pwd: String, result: JSONObject, callback: ResultCallback2<Map<String, String>>) {
        val errorCode = result.optInt("result")
        val msg = result.optString("msg")
        val data = result.optJSONObject("data")

        if (errorCode == 1 && data != null) {
            // User data and the account are saved on every success, registration included;
            // FIRST_PLAY equal to "1" also reports a registration to RiverDataMonitor.
            GlobalLoginDao.onSaveUserData(activity, userType, data)
            GlobalLoginDao.saveAccount(activity, name, pwd, userType)
            if ("1" == data.optString("FIRST_PLAY")) {
                RiverDataMonitor.getInstance().trackSDKRegister(userType)
            }

            // 注册后不走自动登录的流程
            if (!isRegister) {
                saveLoginCache(activity, userType, name, result)
            }

            // 记录账号登录成功后的状态
            if (LoginTypeUtils.shouldSaveLoginState(userType)) {
                GlobalLoginDao.setLoggedInFlag(activity, true)
            }
            handleLoginSuccessCallback(activity, userType, msg, data, callback)
        } else {
            // Register failures leave any existing login cache untouched.
            if (!isRegister) {
                clearLoginCache(activity, userType)
            }
            // optInt gives 0 when error_code is absent; for example, result 0 with error_code
            // ERROR_CODE_NORMAL_LOGIN_INVALID reports that constant, while result 0 without
            // error_code reports 0.
            val csLoginError_code = result.optInt("error_code")
            // For ERROR_CODE_NORMAL_LOGIN_INVALID, error_code is reported instead of "result";
            // otherwise "result" is passed on.
            if (csLoginError_code == ERROR_CODE_NORMAL_LOGIN_INVALID) {
                handleLoginFailed(activity, userType, isRegister, csLoginError_code, msg, data, callback)
            } else {
                handleLoginFailed(activity, userType, isRegister, errorCode, msg, data, callback)
            }
        }
    }

    companion object {
        private const val TAG = "GlobalBaseLoginManager"
    }
}
