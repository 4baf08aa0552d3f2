package com.lanrato.riversdk.popup

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.popup.PopupConfig
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod

/**
 * The popups of the older, page-driven flow (the deprecated popup methods of the SDK's web
 * bridge): the page is preloaded in the pooled web view tagged [PopupManager.WEBVIEW_TAG] with
 * the SDK bridge, and shown in the SDK web page over the game once the page says it is ready.
 */
object PopupWindowManager : PopupManager() {
    private const val TAG = "PopupWindowManager"
    private const val JS_METHOD_CLASS = "com.lanrato.riversdk.global.webview.model.GlobalJSMethod"
    private const val CONTENT_VIEW_CLASS = "com.lanrato.riversdk.global.webview.view.GlobalWebContentView"

    override fun preloadPopup(context: Context, popupConfig: PopupConfig) {
        val link = popupConfig.popupLink
        if (link.isNullOrEmpty()) {
            LogHelper.w(TAG, "no popup link to preload")
            return
        }
        val webView = WebViewPool.getInstance().acquire<SDKWebView>(context, WEBVIEW_TAG)
        try {
            val bridge = Class.forName(JS_METHOD_CLASS).getConstructor().newInstance() as SDKJSMethod
            bridge.setWebView(webView)
            webView.addJavascriptInterface(bridge, "sdkCtrl")
        } catch (e: Exception) {
            LogHelper.e(TAG, "popup page gets no bridge", e)
        }
        webView.loadUrl(link)
    }

    override fun openPopupWindow(activity: Activity?, config: PopupConfig?, isNotAllowClose: Boolean) {
        if (activity == null || config == null) {
            LogHelper.w(TAG, "no activity or config to show the popup on")
            return
        }
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra("CONTENT_VIEW_PATH", CONTENT_VIEW_CLASS)
        intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl")
        showWebviewPopup(activity, intent, config.popupLink, isNotAllowClose)
    }

    /** The configuration filtered to the current popup's ads, for the page. */
    fun getPopupInfo(): String = getFilteredConfig() ?: ""

    /** The page closed the popup. */
    fun closeScreen() {
        trackCloseWindow()
    }

    fun notifyVisit(jsonParams: String?) {
        trackVisit(jsonParams ?: "")
    }

    /** The page has loaded: the popup is counted and shown. */
    fun onPopupWindowFinished(activity: Activity, webView: SDKWebView, isNotAllowClose: Boolean) {
        onPopupShown(activity, webView, isNotAllowClose)
    }

    fun hideWindowWithinDays(activity: Activity, isHide: Boolean, days: Int, popupIds: String, popupEvent: String) {
        hidePopupForDays(activity, isHide, days, popupIds, popupEvent)
    }
}
