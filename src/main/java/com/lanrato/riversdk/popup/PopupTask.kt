package com.lanrato.riversdk.popup

import com.lanrato.riversdk.core.popup.TriggerPopupInfo
import com.lanrato.riversdk.core.webveiew.SDKWebView

/**
 * One popup on its way: its trigger, its preloading web view and its state (0 preloading, 5
 * ready, 10 showing, -1 cancelled or timed out), with the times its statistics need.
 */
class PopupTask(var status: Int, val triggerInfo: TriggerPopupInfo) {
    var webView: SDKWebView? = null
        private set
    var preloadTime: Long = 0
        private set
    var loadingTime: Long = 0
        private set
    var showStartTime: Long = 0
    var finishLoadTime: Long = 0
    var pageLoadingTime: Long = 0
    var timedOut: Boolean = false
        private set

    fun setWebView(webView: SDKWebView?) {
        this.webView = webView
    }

    fun setPreloadTime(time: Long) {
        preloadTime = time
    }

    fun setLoadingTime(time: Long) {
        loadingTime = time
    }

    fun markTimedOut() {
        timedOut = true
        status = -1
    }

    fun cancel() {
        status = -1
    }

    override fun toString(): String =
        "PopupTask(status=$status, tcaActionId=${triggerInfo.tcaActionId}, timedOut=$timedOut, preloadTime=$preloadTime)"
}
