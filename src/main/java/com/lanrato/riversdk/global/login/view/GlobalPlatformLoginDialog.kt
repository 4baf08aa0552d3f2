/*
 * Builds a new untitled Dialog on each show() call and wires two buttons that both read the same
 * fields through fields(). The send-code button only toasts the outcome. The login button hands
 * the presenter a ViewLoginCallback subclass, so the outcome is handled as for the main login
 * view. The area code field is shown and sent only for UserType.PHONE_TYPE; every other type gets
 * the email hint.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.login2.BaseLoginManager
import com.lanrato.riversdk.presenter.LoginPresenter

/**
 * Email or phone login: the address (and for a phone its area code), "Send code" asks the server
 * for a code, "Log in" logs in with it. The login's answer goes where the login view's goes
 * (GlobalLoginView.ViewLoginCallback); the dialog closes on success.
 */
class GlobalPlatformLoginDialog(
    private val activity: Activity,
    private val presenter: LoginPresenter,
    private val userType: UserType
) {

    fun show() {
        // A finishing activity gets no dialog and no callback.
        if (activity.isFinishing) {
            return
        }
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(ResourceUtils.getLayoutId(activity, "g1_sdk_platform_login_dialog"))
        val etAccount = dialog.findViewById<EditText>(ResourceUtils.getResourceId(activity, "et_platform_account"))
        val etAreaCode = dialog.findViewById<EditText>(ResourceUtils.getResourceId(activity, "et_area_code"))
        val etCode = dialog.findViewById<EditText>(ResourceUtils.getResourceId(activity, "et_verify_code"))
        val btnSendCode = dialog.findViewById<Button>(ResourceUtils.getResourceId(activity, "btn_send_code"))
        val btnLogin = dialog.findViewById<Button>(ResourceUtils.getResourceId(activity, "btn_platform_login"))
        val isPhone = userType == UserType.PHONE_TYPE
        etAccount.hint = ResourceUtils.getString(activity, if (isPhone) "g1_sdk_phone_hint" else "g1_sdk_email_hint")
        etAreaCode.visibility = if (isPhone) View.VISIBLE else View.GONE

        // Read at click time, so each request carries what is typed at that moment, trimmed; an
        // empty field is sent as an empty string rather than left out.
        fun fields(): DataBundle {
            val data = DataBundle(4)
            data.putStringData(BaseLoginManager.KEY_LOGIN_PLATFORM_ACCOUNT, etAccount.text.toString().trim())
            data.putStringData(BaseLoginManager.KEY_LOGIN_VERIFY_CODE, etCode.text.toString().trim())
            if (isPhone) {
                data.putStringData(BaseLoginManager.KEY_LOGIN_AREA_CODE, etAreaCode.text.toString().trim())
            }
            return data
        }

        // Success shows a fixed sent-code toast and ignores the result map; failure and error both
        // toast the message they carry.
        btnSendCode.setOnClickListener {
            presenter.sendVerifyCode(activity, userType, fields(), object : ResultCallback2<Map<String, String>> {
                override fun onSuccess(statusCode: Int, result: Map<String, String>) {
                    ToastUtil.toastByData(activity, ResourceUtils.getString(activity, "g1_sdk_send_code"))
                }

                override fun onFailure(statusCode: Int, errorMsg: String) {
                    ToastUtil.toastByData(activity, errorMsg)
                }

                override fun onError(statusCode: Int, errorMsg: String) {
                    ToastUtil.toastByData(activity, errorMsg)
                }
            })
        }
        btnLogin.setOnClickListener {
            presenter.loginWithCode(activity, userType, fields(),
                object : GlobalLoginView.ViewLoginCallback(activity, presenter, false) {
                    override fun onSuccess(statusCode: Int, params: Map<String, String>) {
                        // Only success closes the dialog from here, before the shared handling
                        // runs; other outcomes go to ViewLoginCallback unchanged.
                        dialog.dismiss()
                        super.onSuccess(statusCode, params)
                    }
                })
        }
        dialog.show()
    }
}
