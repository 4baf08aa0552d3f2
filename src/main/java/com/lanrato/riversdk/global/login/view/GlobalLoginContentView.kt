/*
 * Hosts one child screen at a time inside the login activity and forwards every lifecycle call to
 * it. show() tears down the previous child before attaching the next, so only the screen held in
 * current gets onStart, onResume, back presses or activity results. The register view calls
 * showLogin on this host to return.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.view.IView
import com.lanrato.riversdk.globalutils.ResourceAdapters
import com.lanrato.riversdk.presenter.LoginPresenter
import org.json.JSONObject

/**
 * The login activity's content: the login view of the UI adapter, swapped for its register view
 * and back. A failed auto login's LOGIN_FAIL_INFO ({"msg": ...}) is shown as a toast first.
 */
class GlobalLoginContentView(activity: Activity, private val extras: Bundle?) : IView(activity) {

    private val presenter = LoginPresenter()
    private var current: IView? = null

    init {
        showLogin()
        // Parsing falls back to the raw extra: {"msg":"Expired"} toasts Expired, plain text toasts
        // itself, and JSON without msg toasts the whole JSON text.
        extras?.getString("LOGIN_FAIL_INFO")?.let { info ->
            val msg = try {
                JSONObject(info).optString("msg", info)
            } catch (e: Exception) {
                info
            }
            if (msg.isNotEmpty()) {
                ToastUtil.toastByData(activity, msg)
            }
        }
    }

    fun showLogin() {
        show(ResourceAdapters.uiAdapter.createLoginView(mActivity, presenter))
    }

    fun showRegister(loginPresenter: LoginPresenter) {
        show(ResourceAdapters.uiAdapter.createRegisterView(mActivity, extras, loginPresenter))
    }

    private fun show(view: IView) {
        // The old screen is destroyed before it is detached, and the new one gets onCreate only
        // after addView.
        current?.onDestroy(mActivity)
        removeAllViews()
        current = view
        addView(view)
        view.onCreate(mActivity)
    }

    override fun onStart(activity: Activity?) { current?.onStart(activity) }

    override fun onResume(activity: Activity?) { current?.onResume(activity) }

    override fun onPause(activity: Activity?) { current?.onPause(activity) }

    override fun onStop(activity: Activity?) { current?.onStop(activity) }

    override fun onDestroy(activity: Activity?) { current?.onDestroy(activity) }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        current?.onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * With no screen set, the back press is left unhandled.
     */
    override fun onBackPressed(activity: Activity?): Boolean = current?.onBackPressed(activity) ?: false
}
