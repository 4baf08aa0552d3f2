/*
 * Base UI strategy that gives every hook a default except showNoticeDialog, which subclasses must
 * implement. Its defaults return fixed values, shared objects or freshly built ones: login and
 * register views, content view class names, styles, the refresh task, the request handler and
 * float settings. Two game helper entry points start GameHelperActivity, and only one of them
 * first checks login and role.
 */
package com.lanrato.riversdk.global.resources

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.lanrato.riversdk.handler.DefaultRequestHandler
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.view.IView
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.style.AccountStyle
import com.lanrato.riversdk.style.DefaultStyles
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.global.floatview.FloatConfig
import com.lanrato.riversdk.global.floatview.GameHelperActivity
import com.lanrato.riversdk.global.login.view.GlobalLoginView
import com.lanrato.riversdk.global.login.view.GlobalRegisterView
import com.lanrato.riversdk.presenter.LoginPresenter
import com.lanrato.riversdk.web2.WebLauncher
import com.lanrato.riversdk.privacy.RefreshRiverSdkTask
import com.lanrato.riversdk.action.ActionBase
import com.lanrato.riversdk.ui.RequestHandler
import com.lanrato.riversdk.constant.GlobalURLConstant
import com.lanrato.riversdk.globalutils.ResourceAdapters
import com.lanrato.riversdk.manager.FloatWindowHelper

/**
 * UI适配类，包括弹窗、UI View适配
 */
abstract class UIAdapter : ResourceStrategy() {

    open fun createLoginView(activity: Activity?, presenter: LoginPresenter): IView {
        return GlobalLoginView.newInstance(activity, presenter)
    }

    open fun createRegisterView(activity: Activity?, data: Bundle?, presenter: LoginPresenter): IView {
        return GlobalRegisterView.newInstance(activity, data, presenter)
    }

    /**
     * The base default is an empty key; DefaultUIAdapter overrides it with a real resource name.
     */
    open fun getThemeColorKey(): String {
        return ""
    }

    /**
     * These three return fully qualified class names as plain strings, so renaming a target class
     * is not caught at compile time.
     */
    open fun getLoginContentViewClass(): String {
        return "com.lanrato.riversdk.global.login.view.GlobalLoginContentView"
    }

    open fun getWebContentViewClass(): String {
        return "com.lanrato.riversdk.global.webview.view.GlobalWebContentView"
    }

    open fun getPopupWebContentViewClass(): String {
        return "com.lanrato.riversdk.global.popup.GlobalPopupWebContentView"
    }

    abstract fun showNoticeDialog(activity: Activity, msg: String, btnText: String, link: String)

    open fun getUserCenterUrl(): String {
        return GlobalURLConstant.getUserCenterUrl()
    }

    open fun getDefaultStyle(): AccountStyle {
        return DefaultStyles
    }

    /**
     * Each call builds a new task named refreshRiverSdk.
     */
    open fun createRefreshTask(): ActionBase<*> {
        return RefreshRiverSdkTask("refreshRiverSdk")
    }

    open fun createRequestHandler(): RequestHandler {
        return DefaultRequestHandler()
    }

    /** The language adapter of this build's variant. */
    open fun getLanguageAdapter(): LanguageAdapter {
        return ResourceAdapters.languageAdapter
    }

    /** The red dot of the SDK's entry (float icon), which pages switch on and off. */
    open fun getRedDotView(): RedDotView {
        return RedDotView
    }

    /** Style resource name of the SDK's ready-made dialogs. */
    open fun getDialogTheme(): String {
        return "g1_common_dialog_style"
    }

    /** The float menu's on/off switch. */
    open fun getFloatConfig(): FloatConfig {
        // Each call builds a new FloatConfig instance.
        return FloatConfig()
    }

    /** Whether the game helper may show over the game (the overlay permission). */
    open fun hasFloatPermission(activity: Activity): Boolean {
        // Each check builds a new FloatWindowHelper for the activity and asks it for overlay
        // permission.
        return FloatWindowHelper(activity).hasOverlayPermission(activity)
    }

    /**
     * activity must not be null: the !! operator throws a NullPointerException before any page
     * opens.
     */
    open fun openAccountWebView(activity: Activity?) {
        WebLauncher.openWebPage(
            activity!!, WebViewUtil.WebType.ACCOUNT, null
        )
    }

    /**
     * The base allows every context, null included.
     */
    open fun canShowOnContext(context: Context?): Boolean {
        return true
    }

    /**
     * Shows a toast and stops if the user is not logged in, then does the same if the role id is
     * null or empty; only when both checks pass does it start GameHelperActivity. If both are
     * missing, only the login toast appears.
     */
    open fun openGameHelper(activity: Activity, globalSDKApi: GlobalSDKApi?) {
        if (!UserInformation.getInstance().loginStatus) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info")
            return
        }
        if (TextUtils.isEmpty(UserInformation.getInstance().roleId)) {
            ToastUtil.toastByResName(activity, "g1_toast_choose_role_info")
            return
        }
        activity.startActivity(Intent(activity, GameHelperActivity::class.java))
    }

    /**
     * Starts GameHelperActivity without openGameHelper's login or role checks and always reports
     * true.
     */
    open fun openGameHelperActivity(activity: Activity): Boolean {
        val intent = Intent(
            activity,
            GameHelperActivity::class.java
        )
        activity.startActivity(intent)
        return true
    }
}
