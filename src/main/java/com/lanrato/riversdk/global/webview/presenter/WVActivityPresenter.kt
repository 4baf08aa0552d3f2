package com.lanrato.riversdk.global.webview.presenter

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.callback.ShowViewCallback
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.stats.WebViewStatisticManager

/**
 * Presenter of the SDK's web page screen (named by WebLauncher): tells the game, through the
 * WEBVIEW callback, when the page opens and when it closes, and marks when the web view was made
 * for the page load statistics.
 */
class WVActivityPresenter : WebViewActivity.ActivityPresenter {

    override fun onCreate(activity: Activity, extras: DataBundle) {
        WebViewStatisticManager.setInitWebViewTime(System.currentTimeMillis())
        LogHelper.d(TAG, "web page shown: ${extras.getStringData("URL")}")
        viewCallback()?.onViewShow()
    }

    override fun onDestroy(activity: Activity) {
        LogHelper.d(TAG, "web page closed")
        viewCallback()?.onViewDismiss()
    }

    private fun viewCallback(): ShowViewCallback? =
        SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW) as? ShowViewCallback

    companion object {
        private const val TAG = "WVActivityPresenter"
    }
}
