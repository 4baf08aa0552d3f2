/*
 * Shows a web page inside a non-cancelable dialog whose window is either full screen or centered
 * and scaled by the zoom factors in params. Construction does all the setup: it inflates the
 * toolbar layout, borrows an SDKWebView from WebViewPool, exposes GlobalJSMethod to the page as
 * "sdkCtrl", starts loading the url and then sizes the window. show() and dismiss() bracket the
 * dialog's life, reporting onViewShow and onViewDismiss to any ShowViewCallback registered for
 * WEBVIEW. dismiss() hands the web view back to the pool, so the web view must not be touched
 * afterwards.
 */
package com.lanrato.riversdk.global.webview.view

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.callback.ShowViewCallback
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.lanrato.riversdk.dialog2.DialogWebViewParams
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod
import com.lanrato.riversdk.StringUtils

/**
 * 弹窗形式的 WebView
 */
class CommonDialogWebView(val activity: Activity, val url: String, val params: DialogWebViewParams) : BaseDialog(activity, ResourceUtils.getStyleId(activity, "g1_dialog_style")), View.OnClickListener {
    /**
     * Passed to setTag so the dialog can be identified by this string.
     */
    private val TAG = "CommonDialogWebView"

    private lateinit var flContentView: FrameLayout

    private lateinit var ivClose: ImageView
    private lateinit var ivBack: ImageView
    private var ivLogo: ImageView? = null
    private lateinit var headerToolBar: RelativeLayout

    private lateinit var progressBar: ProgressBar

    private lateinit var sdkWebView: SDKWebView

    /**
     * Runs during construction, so every lateinit field is assigned before show, dismiss or
     * onClick can run.
     */
    init {
        initView()
    }

    /**
     * Returns the borrowed web view to the pool; it is called from dismiss and from show when the
     * url is empty.
     */
    private fun destroyWebView() {
        WebViewPool.getInstance().release(sdkWebView)
    }

    /**
     * Only a WEBVIEW callback that implements ShowViewCallback is notified; any other type, or
     * none, is silently skipped.
     */
    private fun dismissCallback() {
        val callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW)
        val viewCallback = if (callback is ShowViewCallback) callback else null
        viewCallback?.onViewDismiss()
    }

    /**
     * A zoom factor is used only when it lies strictly between 0 and 1; 0, negative values, 1 or
     * more fall back to MATCH_PARENT. Element 0 of the real size feeds the width and element 1 the
     * height. For example, with a real size of 1080 by 2400, a landscape factor of 0.8 and a
     * portrait factor of 1.0, the result is width 864 and height MATCH_PARENT.
     */
    private fun getLayoutParams(): ViewGroup.LayoutParams {
        val displayRealSize: IntArray = DisPlayUtil.getRealScreenSize(activity)
        return ViewGroup.LayoutParams(
                if (params.zoomSizeForLandscape > 0 && params.zoomSizeForLandscape < 1)
                    (displayRealSize[0] * params.zoomSizeForLandscape).toInt()
                else
                    ViewGroup.LayoutParams.MATCH_PARENT,
                if (params.zoomSizeForPortrait > 0 && params.zoomSizeForPortrait < 1)
                    (displayRealSize[1] * params.zoomSizeForPortrait).toInt()
                else
                    ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * 根据参数设置窗口大小，宽高都铺满时全屏
     */
    private fun initDialog() {
        val layoutParams = getLayoutParams()

        // Only when both sides are MATCH_PARENT does the dialog go full screen; if just one side
        // is scaled, the other keeps MATCH_PARENT in the window attributes.
        if (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            fullScreen()
        } else {
            val windowAttr = this.window?.attributes
            this.window?.setGravity(Gravity.CENTER)
            windowAttr?.gravity = Gravity.CENTER
            windowAttr?.width = layoutParams.width
            windowAttr?.height = layoutParams.height
            this.window?.setAttributes(windowAttr)
        }
    }

    private fun initView() {
        // Touching outside and pressing the back key cannot close the dialog, so the back and
        // close icons in onClick are the in-dialog ways to dismiss it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        val layoutId = ResourceUtils.getLayoutId(activity, "g1_sdk_webview_content_layout")
        val contentView = View.inflate(activity, layoutId, null)


        headerToolBar = contentView.findViewById(ResourceUtils.getResourceId(activity, "rl_container"))


        ivBack = contentView.findViewById(ResourceUtils.getResourceId(activity, "iv_back"))
        ivClose = contentView.findViewById(ResourceUtils.getResourceId(context, "iv_close"))
        ivLogo = contentView.findViewById(ResourceUtils.getResourceId(context, "iv_sdk_icon"))
        ivBack.setOnClickListener(this)
        ivClose.setOnClickListener(this)
        // The toolbar collapses with GONE, while the icons use INVISIBLE and so keep their space
        // in the header.
        headerToolBar.visibility = if (params.showToolBar) View.VISIBLE else View.GONE
        ivLogo?.visibility = if (params.showLogo) View.VISIBLE else View.INVISIBLE
        ivClose.visibility = if (params.showCloseIcon) View.VISIBLE else View.INVISIBLE
        ivBack.visibility = if (params.showBackIcon) View.VISIBLE else View.INVISIBLE

        flContentView = contentView.findViewById(ResourceUtils.getResourceId(context, "fl_content_view"))
        progressBar = contentView.findViewById(ResourceUtils.getResourceId(context, "pb_progress"))

        setTag(TAG)

        // Must run before addView, because it assigns the lateinit sdkWebView.
        initWebView()

        flContentView.addView(sdkWebView)

        setContentView(contentView)

        // An empty url loads nothing; show() then hands the web view back without showing.
        loadUrl()

        // Sizing happens after setContentView, once the layout is attached to the window.
        initDialog()
    }

    private fun initWebView() {
        // The pooled web view is bound to this dialog's progress bar, and a GlobalJSMethod that
        // holds the web view is registered under the JavaScript name "sdkCtrl".
        sdkWebView = WebViewPool.getInstance().obtain(this.activity)
        sdkWebView.setProgressBar(progressBar)
        val jsMethod: SDKJSMethod = GlobalJSMethod()
        jsMethod.setWebView(sdkWebView)
        sdkWebView.addJavascriptInterface(jsMethod, "sdkCtrl")
    }

    private fun loadUrl() {
        if (StringUtils.isNotEmpty(url)) {
            sdkWebView.loadUrl(url)
        }
    }

    private fun showCallback() {
        val callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW)
        val viewCallback = if (callback is ShowViewCallback) callback else null
        viewCallback?.onViewShow()
    }

    /**
     * The order is fixed: the dialog closes first, then listeners hear of it, and only then is the
     * web view released to the pool.
     */
    override fun dismiss() {
        super.dismiss()
        dismissCallback()
        destroyWebView()
    }

    /**
     * Each click is tracked first. Back walks the page history and dismisses only when there is no
     * history left, while close always dismisses.
     */
    override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        when (v.id) {
            ivBack.id -> {
                if (sdkWebView.canGoBack()) {
                    sdkWebView.goBack()
                } else {
                    dismiss()
                }
            }
            ivClose.id -> {
                dismiss()
            }
        }
    }

    /**
     * With an empty url, nothing was loaded in initView, so the web view is released and the
     * dialog is neither shown nor reported as shown.
     */
    override fun show() {
        if (StringUtils.isEmpty(url)) {
            destroyWebView()
            return
        }
        super.show()
        showCallback()
    }
}
