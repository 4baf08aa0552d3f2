/*
 * Inflates the register layout into itself and routes both clicks through one onClick by comparing
 * the clicked view. Registration goes to the presenter with a ViewLoginCallback built once per
 * view. Going back, by the back icon or the back key, asks the hosting GlobalLoginContentView to
 * swap in the login screen, which also destroys this view.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity
import com.lanrato.riversdk.core.view.IView
import com.lanrato.riversdk.presenter.LoginPresenter

/**
 * The register screen: account and password, "Register" creates the account and logs in with it
 * (its answer goes where the login view's goes); back returns to the login view.
 */
class GlobalRegisterView(activity: Activity?, private val presenter: LoginPresenter) : IView(activity) {

    private val etAccount: EditText
    private val etPassword: EditText
    private val btnRegister: Button
    private val ivBack: ImageView
    /**
     * The activity must not be null: the callback is built with it at construction, and a null one
     * throws here.
     */
    private val loginCallback = GlobalLoginView.ViewLoginCallback(activity!!, presenter)

    init {
        tag = TAG
        // The finds below depend on this inflate coming first.
        View.inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "g1_sdk_register_view_layout"), this)
        etAccount = findViewById(ResourceUtils.getResourceId(context, "et_register_account"))
        etPassword = findViewById(ResourceUtils.getResourceId(context, "et_register_password"))
        btnRegister = findViewById(ResourceUtils.getResourceId(context, "btn_register_submit"))
        ivBack = findViewById(ResourceUtils.getResourceId(context, "iv_register_back"))
        setEditTextPwdInputType(etPassword)
        btnRegister.setOnClickListener(this)
        ivBack.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v == btnRegister) {
            presenter.register(mActivity, etAccount.text.toString().trim(), etPassword.text.toString().trim(), loginCallback)
        } else if (v == ivBack) {
            backToLogin()
        }
    }

    override fun onBackPressed(activity: Activity?): Boolean {
        backToLogin()
        // The key is reported as handled even when no host was found.
        return true
    }

    private fun backToLogin() {
        // Does nothing unless the activity is an SDKLoginActivity whose content is a
        // GlobalLoginContentView.
        val host = (mActivity as? SDKLoginActivity)?.contentView as? GlobalLoginContentView
        host?.showLogin()
    }

    companion object {
        const val TAG = "GlobalRegisterView"

        @JvmStatic
        fun newInstance(activity: Activity?, data: Bundle?, presenter: LoginPresenter): IView {
            // The data bundle is not used.
            return GlobalRegisterView(activity, presenter)
        }
    }
}
