/*
 * Measures web view load timing. Callers first record the open and init timestamps through the
 * setters. reportWebViewLoad then computes durations against the current time, adds them to the
 * caller's map and sends it to RiverDataMonitor. The timestamps live in this singleton, so
 * overlapping loads overwrite each other.
 */
package com.lanrato.riversdk.stats

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.loadtime.LoadTimeStore

object WebViewStatisticManager {
    const val TAG = "WebViewStatisticManager"
    private var openTimeMillis: Long = 0L
    private var webViewInitTimeMillis: Long = 0L

    fun setInitWebViewTime(initWebViewTime: Long) {
        webViewInitTimeMillis = initWebViewTime
    }

    fun setOpenTime(openTime: Long) {
        openTimeMillis = openTime
    }

    fun reportWebViewLoad(context: Context, reportMap: MutableMap<String, Any>) {
        val pageFinishedTimeMillis = System.currentTimeMillis()
        val initTimeMillis = webViewInitTimeMillis
        val clickTimeMillis = openTimeMillis
        // Example: open at 1000, init at 1300 and finish at 2500 give loadTotalTime 1500 and
        // createWebTime 300. Unset timestamps stay 0.
        val totalTime = pageFinishedTimeMillis - clickTimeMillis
        val initWebViewTime = initTimeMillis - clickTimeMillis
        reportMap["loadTotalTime"] = totalTime.toString()
        reportMap["createWebTime"] = initWebViewTime.toString()
        // Read before recordFirstLoad stores false, so this report carries the flag as it stood
        // before this call.
        reportMap["firstLoad"] = isFirstLoad(context).toString()
        RiverDataMonitor.getInstance().trackNewUserCenterLoadTime(reportMap)
        recordFirstLoad(context, false)
        LogHelper.d(TAG, "webViewLoadTimeStatistic,reportMap:$reportMap")
    }

    private fun isFirstLoad(context: Context): Boolean {
        return LoadTimeStore().isFirstLoad(context)
    }

    private fun recordFirstLoad(context: Context, isFirstLoad: Boolean) {
        LoadTimeStore().recordFirstLoad(context, isFirstLoad)
    }
}
