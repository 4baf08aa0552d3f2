/*
 * Specializes SDKWebView so that it always uses a GlobalWebViewClient and a WebPresenter and
 * rewrites every loaded URL through HostDRManager.replaceWebLink2BrandHost. The three shorter
 * constructors pass null for whatever progress indicator they omit to the full one.
 */
package com.lanrato.riversdk.global.webview.view

import android.app.Dialog
import android.content.Context
import android.content.MutableContextWrapper
import android.widget.ProgressBar
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.global.webview.GlobalWebViewClient
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.jsbridge.WebPresenter

open class GlobalSDKWebView : SDKWebView {

    constructor(context: MutableContextWrapper) : this(context, null as ProgressBar?, null as Dialog?)

    constructor(context: MutableContextWrapper, progressBar: ProgressBar?) : this(context, progressBar, null as Dialog?)

    constructor(context: MutableContextWrapper, progressDialog: Dialog?) : this(context, null as ProgressBar?, progressDialog)

    constructor(context: MutableContextWrapper, progressBar: ProgressBar?, progressDialog: Dialog?) : super(context, progressBar, progressDialog) {}

    /**
     * Runs the base setup first and then replaces the client. When a progress dialog is supplied,
     * the client is built with it. The client gets a reference back to this web view.
     */
    override fun init(context: Context, progressBar: ProgressBar?, progressDialog: Dialog?) {
        super.init(context, progressBar, progressDialog)
        if (progressDialog != null) {
            this.webViewClient = GlobalWebViewClient(context, progressDialog)
        } else {
            this.webViewClient = GlobalWebViewClient(context)
        }
        setWebViewClient(this.webViewClient)
        this.webViewClient.setSDKWebView(this)
        mPresenter = WebPresenter()
    }

    /**
     * Both loadUrl overloads rewrite the link before loading; the headers variant passes its
     * headers on unchanged.
     */
    override fun loadUrl(url: String) {
        super.loadUrl(HostDRManager.getInstance().replaceWebLink2BrandHost(url))
    }

    override fun loadUrl(url: String, additionalHttpHeaders: MutableMap<String, String>) {
        super.loadUrl(HostDRManager.getInstance().replaceWebLink2BrandHost(url), additionalHttpHeaders)
    }
}
