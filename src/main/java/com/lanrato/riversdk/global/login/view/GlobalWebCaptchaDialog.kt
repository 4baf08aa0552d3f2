package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.content.MutableContextWrapper
import android.net.Uri
import com.lanrato.riversdk.captcha.CaptchaManager
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.userdata.CaptchaResult

/**
 * The captcha page over the game, in the page's language (CaptchaManager.getLanguageCode). The
 * page answers through the SDK bridge ("sdkCtrl": captchaVerifySuccess, captchaVerifyFailed,
 * captchaVerifyCancel), which hands the result to CaptchaManager; the back key cancels.
 */
class GlobalWebCaptchaDialog(private val activity: Activity) :
    BaseDialog(activity, android.R.style.Theme_Translucent_NoTitleBar) {

    private var webView: SDKWebView? = null

    override fun show() {
        if (activity.isFinishing) {
            return
        }
        val page = SDKWebView(MutableContextWrapper(activity))
        val bridge = try {
            Class.forName(JS_METHOD_CLASS).getConstructor().newInstance() as SDKJSMethod
        } catch (e: Exception) {
            LogHelper.e(TAG, "no bridge $JS_METHOD_CLASS: $e")
            SDKJSMethod()
        }
        bridge.setWebView(page)
        page.addJavascriptInterface(bridge, "sdkCtrl")
        webView = page
        setContentView(page)
        setCancelable(true)
        setOnCancelListener {
            CaptchaManager.onCaptchaResult(activity, CaptchaResult(CaptchaResult.CANCEL.code))
        }
        fullScreen()
        super.show()
        page.loadUrl(pageUrl())
    }

    override fun dismiss() {
        webView?.destroy()
        webView = null
        if (isShowing) {
            super.dismiss()
        }
    }

    private fun pageUrl(): String {
        val language = CaptchaManager.getLanguageCode(UserInformation.getInstance().appLocale)
        return Uri.parse(HostDRManager.getInstance().buildUrl(3, CAPTCHA_PAGE_PATH)).buildUpon()
            .appendQueryParameter("lang", language).build().toString()
    }

    companion object {
        private const val TAG = "GlobalWebCaptchaDialog"
        private const val JS_METHOD_CLASS = "com.lanrato.riversdk.global.webview.model.GlobalJSMethod"

        /**
         * The tree names no address for the captcha page; it is taken to be a page of the
         * passport host (host 3) beside platform/passport.html.
         */
        private const val CAPTCHA_PAGE_PATH = "platform/captcha.html"
    }
}
