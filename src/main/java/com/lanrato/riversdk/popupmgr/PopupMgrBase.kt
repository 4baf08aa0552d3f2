package com.lanrato.riversdk.popupmgr

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.popup.TriggerPopupInfo
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.lanrato.riversdk.popup.PopupManagerV2
import com.lanrato.riversdk.storage.SPStorage
import org.json.JSONObject

/**
 * A kind of SDK popup (trigger popups, deeplink popups): the popup page is preloaded in a pooled
 * web view stored under the tag the popup screen later asks the pool for, with the popup bridge
 * ([POPUP_JS_METHOD_CLASS]) as "sdkCtrl", and shown in the SDK web page with the kind's content
 * view once the page says it is ready.
 */
abstract class PopupMgrBase : PopupManagerV2() {

    private var storage: SPStorage = SPStorage(DEFAULT_STORAGE)

    fun setStorage(storage: SPStorage) {
        this.storage = storage
    }

    fun getStorage(): SPStorage = storage

    /** Takes the server's popup configuration (init hands it here). */
    open fun processPopupData(sdkPopupData: JSONObject) {
        super.loadPopupConfig(sdkPopupData)
    }

    override fun loadPopupConfig(sdkPopupData: JSONObject) {
        processPopupData(sdkPopupData)
    }

    abstract fun getPopupName(): String

    /** The IContentView class that shows this kind's popups. */
    abstract fun getContentViewClassName(): String

    override fun getLogTag(): String = getPopupName()

    /** The activity popups show over, or the application when there is none. */
    fun getCurrentContext(): Context? = activity ?: RiverSDKApplicationProxy.getContext()

    /**
     * The key the popup page of tcaActionId is pooled under: the tag the popup screen acquires
     * (WEBVIEW_TAG), so the screen shows the preloaded page.
     */
    fun getPageUrlFromPopupLink(tcaActionId: String): String = buildWebViewTag(tcaActionId)

    /** Preloads the popup page with its bridge; null when there is no link. */
    open fun createWebView(context: Context?, triggerPopupInfo: TriggerPopupInfo): SDKWebView? {
        val link = triggerPopupInfo.config?.popupLink
        val ctx = context ?: getCurrentContext() ?: return null
        if (link.isNullOrEmpty()) {
            return null
        }
        val webView = WebViewPool.getInstance().acquire<SDKWebView>(ctx, getPageUrlFromPopupLink(triggerPopupInfo.tcaActionId))
        createBridge(triggerPopupInfo)?.let {
            it.setWebView(webView)
            webView.addJavascriptInterface(it, "sdkCtrl")
        }
        webView.loadUrl(link)
        return webView
    }

    private fun createBridge(triggerPopupInfo: TriggerPopupInfo): SDKJSMethod? = try {
        Class.forName(POPUP_JS_METHOD_CLASS)
            .getConstructor(TriggerPopupInfo::class.java, PopupManagerV2::class.java)
            .newInstance(triggerPopupInfo, this) as SDKJSMethod
    } catch (e: Exception) {
        LogHelper.e(getLogTag(), "popup page gets no bridge", e)
        null
    }

    override fun createPopupWebView(context: Context?, triggerPopupInfo: TriggerPopupInfo): SDKWebView {
        return createWebView(context, triggerPopupInfo)
            ?: WebViewPool.getInstance().acquire(context ?: RiverSDKApplicationProxy.getContext(), getPageUrlFromPopupLink(triggerPopupInfo.tcaActionId))
    }

    override fun onPopupActivityReady(activity: Activity?, triggerPopupInfo: TriggerPopupInfo) {
        val context: Context = activity ?: RiverSDKApplicationProxy.getContext()
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("CONTENT_VIEW_PATH", getContentViewClassName())
        intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl")
        openPopupWindow(activity, triggerPopupInfo, intent, triggerPopupInfo.config?.popupLink)
    }

    companion object {
        private const val DEFAULT_STORAGE = "RIVERSDK_POPUP_MGR_SP_STORAGE"
        const val POPUP_JS_METHOD_CLASS = "com.lanrato.riversdk.global.popup.GlobalSDKPopupJSMethod"
    }
}
