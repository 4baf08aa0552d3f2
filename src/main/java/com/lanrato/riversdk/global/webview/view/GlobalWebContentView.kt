/*
 * Builds a full-size content view holding a toolbar and a pooled web view, which is looked up by
 * the WEBVIEW_TAG string from the data bundle. The init block inflates the layout, wires the
 * toolbar icons, applies the SDK settings and options, then creates and configures the web view in
 * that order. Back handling first asks the web view whether it consumed the event, then steps back
 * through the page history, and finishes the activity only when options allow it. The logo is also
 * a debug entry point: a long press saves log mode 1, and five taps start a log upload that is
 * guarded against running twice at once.
 */
package com.lanrato.riversdk.global.webview.view

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.chunks.ChunkTask
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.core.webveiew.view.IContentView
import com.lanrato.riversdk.download.DownloadListener
import com.lanrato.riversdk.global.webview.GlobalWebViewClient
import com.lanrato.riversdk.logupload.LogUploader
import com.lanrato.riversdk.update.StatusBarHelper
import com.lanrato.riversdk.TimeUtils2

/**
 * 带工具栏的 WebView 内容视图
 */
@SuppressLint("ViewConstructor")
open class GlobalWebContentView(activity: Activity,dataBundle: DataBundle): IContentView(activity, dataBundle)  {
    private val TAG = "GlobalWebContentView"
    private val toolBar: RelativeLayout
    private val ivBack: ImageView
    private val ivClose: ImageView
    private val ivLogo: ImageView
    private val flContentView: FrameLayout
    private val progressBar: ProgressBar
    /**
     * Counts logo taps toward the five that trigger salvageLog; it is reset only on the fifth tap.
     */
    private var clickLogoTime = 0
    /**
     * True while an upload is running; it is cleared on error, stop or finish, so a new upload can
     * begin only after one of these.
     */
    private var uploadFlag = false

    /**
     * The order matters: the views must be found before the web view is created, and
     * createSDKWebView must come before initWebView, which uses sdkWebView.
     */
    init {
        tag = TAG
        val fLayoutParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        fLayoutParam.gravity = Gravity.CENTER
        layoutParams = fLayoutParam
        // Semi-transparent black (alpha 0x80) behind the content, unless initWebView clears it for
        // transparent options.
        setBackgroundColor(Color.parseColor("#80000000"))
        inflate(
            mActivity, ResourceUtils.getLayoutId(
                mActivity, "g1_sdk_webview_content_layout"
            ), this
        )
        toolBar = findViewById(
            ResourceUtils.getResourceId(
                context, "rl_container"
            )
        )

        ivBack = findViewById(
            ResourceUtils.getResourceId(
                context, "iv_back"
            )
        )
        ivClose = findViewById(
            ResourceUtils.getResourceId(
                context, "iv_close"
            )
        )
        ivLogo = findViewById(ResourceUtils.getResourceId(context, "iv_sdk_icon"))
        //logo
        if (ivLogo != null) {
            ivLogo.setImageResource(ResourceUtils.getDrawableId(this.activity, "g1_sdk_icon"))
        }
        ivBack.setOnClickListener(this)
        ivClose.setOnClickListener(this)
        ivLogo.setOnClickListener(this)
        // Returning true consumes the long press, so the logo's click handling does not also run
        // for it.
        ivLogo.setOnLongClickListener {
            LogHelper.saveLogMode(mActivity, 1)
            LogHelper.d(TAG, "成功开启log！")
            true
        }

        //show logo according to the SDK settings
        val settings =
            SDKInformation.getInstance().getRiverSDKSettings(activity)
        val showIcon = settings.showSDKLogo
        // Any value other than exactly "1" hides the logo, including null. INVISIBLE keeps its
        // space in the toolbar.
        if (showIcon != "1") {
            ivLogo.visibility = INVISIBLE
        }
        toolBar.tag = "NavigationContainer"
         if(options.isHideToolbar){
           toolBar.visibility = View.GONE
        }
        flContentView = findViewById(
            ResourceUtils.getResourceId(
                context, "fl_content_view"
            )
        )
        progressBar = findViewById(
            ResourceUtils.getResourceId(
                context, "pb_progress"
            )
        )
        createSDKWebView()
        initWebView()
        // Hands the constructor's data bundle to the JS method object once the web view setup
        // above has run.
        sdkJSMethod.setExtraData(dataBundle)
    }

    /**
     * Repeated calls while uploadFlag is set only log and return. On finish, the flag is cleared,
     * the task's file is passed to the other LogUploader.upload overload, and the task's
     * downloader is released.
     */
    private fun salvageLog() {
        if (uploadFlag) {
            Log.e(TAG, "please wait a moment!!")
            return
        }
        uploadFlag = true
        LogUploader.upload(object : DownloadListener {
            override fun onError(code: Int, task: ChunkTask, e: Exception) {
                uploadFlag = false
                Log.e(TAG, "salvageLog onError code=" + code)
                Log.e(TAG, "salvageLog onError task=" + task.taskId)
                Log.e(TAG, "salvageLog onError Exception=" + e)
            }

            override fun onFinished(task: ChunkTask) {
                Log.i(TAG, "salvageLog onFinished task=" + task.taskId)
                uploadFlag = false
                LogUploader.upload(task.file)
                task.downloader.release()
            }

            override fun onProgress(completedSize: Long, totalSize: Long) {
                Log.i(TAG, "salvageLog onProgress completedSize=$completedSize totalSize=$totalSize")
            }

            override fun onReady(task: ChunkTask) {
                Log.i(TAG, "salvageLog onReady task=" + task.taskId)
            }

            override fun onStart(task: ChunkTask) {
                Log.i(TAG, "salvageLog onStart ttask=" + task.taskId)
            }

            override fun onStop(task: ChunkTask) {
                uploadFlag = false
                Log.i(TAG, "salvageLog onStop task=" + task.taskId)
            }
        })
    }

    /**
     * A null view is ignored; any other child goes into the web view's content frame.
     */
    override fun addChild(view: View?) {
        if(view != null){
            flContentView.addView(view)
        }
    }

    /**
     * The tag is an empty string when there is no bundle or no WEBVIEW_TAG entry, and that empty
     * tag is still passed to the pool.
     */
    override fun createSDKWebView() {
        val webViewTag: String = dataBundle?.getStringData("WEBVIEW_TAG") ?: ""
        sdkWebView = WebViewPool.getInstance().acquire(mActivity, webViewTag)
    }

    /**
     * A transparent option clears three backgrounds: the web view, the webview_container view and
     * this view itself. Otherwise the status bar is made transparent. After the JS data is set up
     * and the web view is attached, its client is replaced by a GlobalWebViewClient without a
     * progress dialog, which is then linked back to the web view.
     */
    protected open fun initWebView() {
        sdkWebView.setProgressBar(progressBar)
        if (options.isTransparent) {
            sdkWebView.setBackgroundColor(Color.TRANSPARENT)
            findViewById<View>(ResourceUtils.getResourceId(context,"webview_container")).setBackgroundColor(Color.TRANSPARENT)
            setBackgroundColor(Color.TRANSPARENT)
        } else {
            StatusBarHelper.applyTransparentStatusBar(mActivity, this)
        }

        //滚动事件回调给当前视图
        sdkWebView.setWebviewScroolCallback(this)
        initJSData()
        flContentView.addView(sdkWebView)

        val client:SDKWebViewClient = GlobalWebViewClient(mActivity)
        sdkWebView.setWebViewClient(client)
        client.setSDKWebView(sdkWebView)
    }

    /**
     * When canHideDialog reports true, nothing else happens. Otherwise the web view goes back if
     * it can. Failing that, the activity finishes only if it is still alive and
     * options.isBackToFinish is set.
     */
    override fun onBackPressed() {
        sdkWebView.canHideDialog {
            if (it) {
                return@canHideDialog
            }
            val webView = sdkWebView
            if (webView != null && webView.canGoBack()) {
                webView.goBack()
            } else {
                if(TimeUtils2.isActivityAlive(activity)){
                    if(options.isBackToFinish){
                        activity.finish()
                    }
                }
            }
        }
    }


    /**
     * Back reuses the back-key logic, but close finishes the activity even when isBackToFinish is
     * false. Logo taps 1 to 4 only count up; the fifth starts salvageLog and resets the count to
     * 0, so tap 10 triggers it again.
     */
    override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        if (v === ivBack) {
            onBackPressed()
        } else if (v === ivClose) {
            mActivity?.finish()
        } else if (v === ivLogo) {
            if (++clickLogoTime == 5) {
                salvageLog()
                clickLogoTime = 0
            }
        }
    }
}
