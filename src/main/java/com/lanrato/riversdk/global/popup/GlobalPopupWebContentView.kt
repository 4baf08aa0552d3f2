/*
 * Supplies the global popup web view: it plugs in a GlobalWebViewClient and sends page status to
 * GlobalPopupMgr.INSTANCE. It also overrides back handling so the page's own handling and history
 * come before closing the popup.
 */
package com.lanrato.riversdk.global.popup

import android.app.Activity

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.popup.view.PopupWebContentView
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient
import com.lanrato.riversdk.global.webview.GlobalWebViewClient
import com.lanrato.riversdk.listener.PopupPageStatusListener
import com.lanrato.riversdk.popupmgr.GlobalPopupMgr
import com.lanrato.riversdk.TimeUtils2

open class GlobalPopupWebContentView(activity: Activity, bundle: DataBundle) :
    PopupWebContentView(activity, bundle) {
    private val TAG = "GPopupWebContentView"
    override fun getPlatWebViewClient(): SDKWebViewClient {
        return GlobalWebViewClient(activity)
    }

    override fun getOnPopupPageStatusListener(): PopupPageStatusListener {
        return GlobalPopupMgr.INSTANCE
    }

    override fun onBackPressed() {
        LogHelper.i(TAG, "onBackPressed")
        // When the callback's click flag is true, the press ends here. Otherwise the popup closes
        // only if the activity is still valid and options.isBackToFinish is set.
        sdkWebView.canHideDialog { click ->
            if (click) {
                return@canHideDialog
            }
            //优先处理网页的返回
            if (sdkWebView != null && sdkWebView.canGoBack()) {
                sdkWebView.goBack()
            } else if (TimeUtils2.isActivityValid(activity) && options.isBackToFinish) {
                closePopup()
            }
        }
    }
}
