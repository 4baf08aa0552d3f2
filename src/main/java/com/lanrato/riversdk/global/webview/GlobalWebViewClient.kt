package com.lanrato.riversdk.global.webview

import android.app.Dialog
import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient
import com.lanrato.riversdk.hostdr.HostDRManager

/**
 * The client of the SDK's own pages: a link the page follows to one of the SDK's hosts is sent to
 * the brand host in use (the same rewrite GlobalSDKWebView applies to loadUrl); everything else
 * is the base client's.
 */
open class GlobalWebViewClient : SDKWebViewClient {

    constructor(context: Context) : super(context)

    constructor(context: Context, progressDialog: Dialog) : super(context, progressDialog)

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url?.toString()
        if (url != null && request.isForMainFrame && (url.startsWith("http://") || url.startsWith("https://"))) {
            val branded = HostDRManager.getInstance().replaceWebLink2BrandHost(url)
            if (branded != null && branded != url) {
                LogHelper.d(TAG, "rewrite $url -> $branded")
                view.loadUrl(branded)
                return true
            }
        }
        return super.shouldOverrideUrlLoading(view, request)
    }

    companion object {
        private const val TAG = "GlobalWebViewClient"
    }
}
