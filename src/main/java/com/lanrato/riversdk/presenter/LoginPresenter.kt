package com.lanrato.riversdk.presenter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lanrato.riversdk.bind.AccountManager
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.domain.DomainUrls
import com.lanrato.riversdk.global.login.view.GlobalLoginContentView
import com.lanrato.riversdk.login2.BaseLoginManager

/**
 * What the login screens do: log in with an account, register, log in with a platform or with an
 * email/phone code, ask for such a code, open the register screen or the password page, and close
 * the login screen after a login. Logins run on the login manager AccountManager picked.
 */
class LoginPresenter {

    fun login(activity: Activity, username: String, password: String, callback: ResultCallback2<Map<String, String>>) {
        if (username.isEmpty() || password.isEmpty()) {
            callback.onFailure(0, ResourceUtils.getString(activity, "g1_sdk_account_pwd_empty"))
            return
        }
        AccountManager.getAccountLoginManager().doLoginAction(activity, UserType.NORMAL_TYPE, account(username, password), callback)
    }

    fun register(activity: Activity, username: String, password: String, callback: ResultCallback2<Map<String, String>>) {
        if (username.isEmpty() || password.isEmpty()) {
            callback.onFailure(0, ResourceUtils.getString(activity, "g1_sdk_account_pwd_empty"))
            return
        }
        AccountManager.getAccountLoginManager().onMigrateLoginHook(activity, account(username, password), callback)
    }

    fun loginPlatform(activity: Activity, userType: UserType, callback: ResultCallback2<Map<String, String>>) {
        AccountManager.getLoginManager().doLoginAction(activity, userType, null, callback)
    }

    /** Email or phone login with the code the user got (LOGIN_PLATFORM_ACCOUNT, LOGIN_VERIFY_CODE...). */
    fun loginWithCode(activity: Activity, userType: UserType, bundle: DataBundle, callback: ResultCallback2<Map<String, String>>) {
        AccountManager.getLoginManager().doLoginAction(activity, userType, bundle, callback)
    }

    /** Asks the server to send an email or phone code to LOGIN_PLATFORM_ACCOUNT. */
    fun sendVerifyCode(activity: Activity, userType: UserType, bundle: DataBundle, callback: ResultCallback2<Map<String, String>>) {
        if (userType == UserType.PHONE_TYPE) {
            AccountManager.getLoginManager().sendPhoneVerifyCode(activity, bundle, callback)
        } else {
            AccountManager.getLoginManager().sendEmailVerifyCode(activity, bundle, callback)
        }
    }

    /** Shows the register screen in the login activity on top. */
    fun openRegister() {
        val activity = RiverSDKApplicationProxy.getCurrentActivity()
        val host = (activity as? SDKLoginActivity)?.contentView as? GlobalLoginContentView
        if (host != null) {
            host.showRegister(this)
        } else {
            LogHelper.w(TAG, "openRegister: the login screen is not on top")
        }
    }

    /** Opens the find-password page in the browser. */
    fun openForgetPassword(activity: Activity) {
        val url = DomainUrls.findPwdUrl
        if (url.isNullOrEmpty()) {
            return
        }
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            LogHelper.e(TAG, "openForgetPassword: no browser: $e")
        }
    }

    /** Closes the login screen after a login. */
    fun onLoginSuccess(activity: Activity) {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    private fun account(username: String, password: String): DataBundle {
        val data = DataBundle(2)
        data.putStringData(BaseLoginManager.KEY_LOGIN_USERNAME, username)
        data.putStringData(BaseLoginManager.KEY_LOGIN_PWD, password)
        return data
    }

    companion object {
        private const val TAG = "LoginPresenter"
    }
}
