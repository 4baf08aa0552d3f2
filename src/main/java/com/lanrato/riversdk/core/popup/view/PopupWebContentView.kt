/*
 * Abstract full-screen popup overlay: a backdrop view holds a content frame with a pooled web view
 * and an optional close button. Setup reads the action id, event name, event value and animation
 * ids from the DataBundle. It then wires a web view client whose load callbacks are forwarded,
 * tagged with those ids, to the subclass's PopupPageStatusListener. closePopup finishes the
 * hosting activity with animations and reports close, setting isCallbackClose so that onDestroy
 * reports close only when closePopup did not.
 */
package com.lanrato.riversdk.core.popup.view

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.ClickEffectedImageView
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.core.webveiew.view.IContentView
import com.lanrato.riversdk.StringUtils
import com.lanrato.riversdk.TimeUtils2
import com.lanrato.riversdk.update.StatusBarHelper
import com.lanrato.riversdk.listener.PopupPageStatusListener

/**
 * 弹窗页面 页面主体内容区域View
 */
abstract class PopupWebContentView(activity: Activity, bundle: DataBundle) :
    IContentView(activity, bundle), SDKWebViewClient.OnPageLoadResultListener {
    private val TAG = "PopupWebContentView"

    private var popupLoadUrl: String? = null

    private var flContentView: FrameLayout? = null
    private var ivClose: ClickEffectedImageView? = null
    private var tcaActionId: String
    private var eventName: String
    private var eventValue: String
    private var enterAnimId: Int
    private var exitAnimId: Int

    /**
     * 是否已触发关闭回调
     * false：未触发回调，true：已触发回调
     */
    private var isCallbackClose = false

    /**
     * Order matters: initView creates flContentView, createSDKWebView sets sdkWebView, and
     * initWebView needs both. The abstract getPlatWebViewClient is called here, before subclass
     * properties are initialised, so implementations must not rely on them.
     */
    init {
        tcaActionId = dataBundle.getStringData("tcaActionId")
        eventName = dataBundle.getStringData("popupEvent")
        eventValue = dataBundle.getStringData("popupEventValue")
        // closePopup treats an id of -1 as "use the built-in animation by name".
        enterAnimId = dataBundle.getIntData("POPUP_WBVIEW_ENTER_ANIM")
        exitAnimId = dataBundle.getIntData("POPUP_WBVIEW_EXIT_ANIM")

        initView()
        createSDKWebView()
        initWebView()

        // Cleared after setup, so onPageLoadFail reports nothing until onPageLoadStart has
        // recorded a URL.
        popupLoadUrl = ""
    }


    private fun initView() {
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ).apply {
            gravity = Gravity.CENTER
        }
        // Semi-transparent black backdrop behind the popup content.
        setBackgroundColor(Color.parseColor("#80000000"));

        //添加内容区域
        flContentView = FrameLayout(context)
        val contentViewLp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        addView(flContentView)

        // The tag lets the view be found with findViewWithTag.
        tag = TAG
    }


    private fun initWebView() {
        // The transparent option clears both the web view and this backdrop colour; otherwise the
        // status-bar helper is applied to this view.
        if (options.isTransparent) {
            //透明背景
            sdkWebView.setBackgroundColor(Color.TRANSPARENT)
            setBackgroundColor(Color.TRANSPARENT)
        } else {
            StatusBarHelper.applyStatusBar(mActivity, this)
        }
        sdkWebView.setWebviewScroolCallback(this@PopupWebContentView)
        initJSData() //初始化js接口

        sdkWebView.let { it ->
            flContentView?.apply {
                //增加sdkwebview
                addView(it, 0)
                //是否需要关闭按钮
                if (options == null || !options.isHideCloseButton) {
                    // The web view was added at index 0 and the button is added afterwards, so the
                    // button draws above the page. It is a square of dpToPx(30), placed at the top
                    // end with margins of dpToPx(20).
                    ClickEffectedImageView(context).apply {
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        setImageResource(
                            ResourceUtils.getDrawableId(
                                context,
                                "r1_iv_sdk_popup_close"
                            )
                        )
                        setOnClickListener(this@PopupWebContentView)
                        visibility = if (options.isHideCloseButton) View.GONE else View.VISIBLE
                        ivClose = this
                        val btnSize = DisPlayUtil.dpToPx(context, 30)
                        val margin = DisPlayUtil.dpToPx(context, 20)
                        flContentView?.addView(this, FrameLayout.LayoutParams(btnSize, btnSize).apply {
                            gravity =
                                Gravity.END
                            topMargin = margin
                            rightMargin = margin
                        })
                    }

                }
            }
        }

        // Falls back to a plain SDKWebViewClient when the subclass supplies none. The listener is
        // registered on whichever client is used, so load events always reach this view.
        var platWebViewClient = this.getPlatWebViewClient()
        if (platWebViewClient == null) {
            platWebViewClient = SDKWebViewClient(context)
        }
        sdkWebView.setWebViewClient(platWebViewClient)
        platWebViewClient.setOnPageLoadResultListener(this)
    }

    override fun addChild(view: View?) {
        if (null == view || null == flContentView) {
            return
        }
        // A View that already has a parent cannot be added again (Android throws
        // IllegalStateException), so it is detached first.
        if (view.parent != null) {
            (view.parent as ViewGroup).removeView(view)
        }
        flContentView!!.addView(view);
    }

    fun closePopup() {
        // A dead activity returns early, so no close is reported from here.
        if (!TimeUtils2.isActivityAlive(activity)) {
            return;
        }
        var enterAnim = enterAnimId;
        if (-1 == enterAnim) {
            enterAnim = ResourceUtils.getAnimId(activity, "r1_webview_enter_anim")
        }
        var exitAnim = exitAnimId;
        if (-1 == exitAnim) {
            exitAnim = ResourceUtils.getAnimId(activity, "r1_webview_hide_anim")
        }
        // overridePendingTransition right after finish applies these animations to this finish
        // transition.
        activity?.finish();
        activity?.overridePendingTransition(enterAnim, exitAnim);

        // Set before notifying, so the later onDestroy does not report a second close.
        isCallbackClose = true

        getOnPopupPageStatusListener().onPopupPageClose(tcaActionId, eventName, eventValue, popupLoadUrl)
    }

    override fun createSDKWebView() {
        // A missing bundle falls back to an empty tag for the pool lookup.
        val webviewTag: String = if (dataBundle == null) "" else dataBundle.getStringData("WEBVIEW_TAG")
        LogHelper.i(TAG, "createSDKWebView webviewTag = $webviewTag")
        sdkWebView = WebViewPool.getInstance().acquire(mActivity, webviewTag)
    }

    fun findChild(tag: String?): View? {
        // A null or empty tag gives null. Otherwise the search covers flContentView and all its
        // descendants.
        return if (StringUtils.isNotEmpty(tag)) {
            flContentView!!.findViewWithTag(tag)
        } else null

    }


    fun removeChild(view: View?) {
        if (view == null) {
            return
        }
        flContentView?.removeView(view)
    }

    abstract fun getPlatWebViewClient(): SDKWebViewClient?

    abstract fun getOnPopupPageStatusListener(): PopupPageStatusListener

    protected fun getTcaActionId(): String {
        return tcaActionId
    }

    protected fun setTcaActionId(tcaActionId: String) {
        this.tcaActionId = tcaActionId
    }

    protected fun getEventName(): String {
        return eventName
    }

    protected fun setEventName(eventName: String) {
        this.eventName = eventName
    }

    protected fun getEventValue(): String {
        return eventValue
    }

    protected fun setEventValue(eventValue: String) {
        this.eventValue = eventValue
    }


    protected fun getEnterAnimId(): Int {
        return enterAnimId
    }

    protected fun setEnterAnimId(enterAnimId: Int) {
        this.enterAnimId = enterAnimId
    }

    protected fun getExitAnimId(): Int {
        return exitAnimId
    }

    protected fun setExitAnimId(exitAnimId: Int) {
        this.exitAnimId = exitAnimId
    }

    protected fun isCallbackClose(): Boolean {
        return isCallbackClose
    }

    /**
     * Setting this back to false makes onDestroy report close again.
     */
    protected fun setCallbackClose(callbackClose: Boolean) {
        isCallbackClose = callbackClose
    }

    protected fun getFlContentView(): FrameLayout? {
        return flContentView
    }

    protected fun setFlContentView(flContentView: FrameLayout?) {
        this.flContentView = flContentView
    }

    override fun onClick(v: View) {
        // Every click is tracked, but only the close button triggers an action.
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        when (v) {
            ivClose -> {
                closePopup()
            }
        }
    }

    override fun onPageLoadStart(url: String?) {
        // URLs rejected by WebViewUtil.shouldIgnoreUrl neither replace the recorded URL nor notify
        // the listener.
        if (!WebViewUtil.shouldIgnoreUrl(url)) {
            this.popupLoadUrl = url
            getOnPopupPageStatusListener().onPopupPageStartLoad(tcaActionId, eventName, eventValue, popupLoadUrl)
        }
    }

    override fun onPageLoadSuc(url: String?) {
        if (!WebViewUtil.shouldIgnoreUrl(url)) {
            // Reports the URL that finished loading, which may differ from the recorded
            // popupLoadUrl.
            getOnPopupPageStatusListener().onPopupPageLoadSucceed(tcaActionId, eventName, eventValue, url)
        }
    }

    override fun onPageLoadFail(url: String?, description: String, errorCode: Int) {
        // Reports only failures whose URL starts with the recorded page URL. For example, the
        // recorded URL plus a query string is reported, while a URL on another host is not.
        if (!popupLoadUrl.isNullOrEmpty() && url != null && url.startsWith(popupLoadUrl!!)) {
            getOnPopupPageStatusListener().onPopupPageLoadFailed(
                tcaActionId,
                eventName,
                eventValue,
                url,
                errorCode,
                description
            )
        }
    }

    override fun onDestroy(activity: Activity?) {
        super.onDestroy(activity)
        // Covers destruction without closePopup, such as the activity being cleared by another
        // launch. Close is then reported with the last recorded URL.
        if (!isCallbackClose) {
            LogHelper.i(
                TAG,
                "Activity onDestroyed (not finishing): Likely due to singleTask/singleInstance clear."
            )
            getOnPopupPageStatusListener().onPopupPageClose(tcaActionId, eventName, eventValue, popupLoadUrl)
        }
    }
}
