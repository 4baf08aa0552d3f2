package com.lanrato.riversdk.global.penetrate

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.monitor.RiverDataMonitor

/**
 * Passes a start by a third party (another app or a link that opened the game) on to the SDK's
 * tracking: the caller and the link, once per launch intent.
 */
object PenetrateThirdManager {
    private const val TAG = "PenetrateThirdManager"

    @JvmStatic
    fun onCreate(activity: Activity) {
        val intent = activity.intent ?: return
        val referrer = activity.referrer?.toString() ?: ""
        val link = intent.data?.toString() ?: ""
        if (link.isEmpty() && (referrer.isEmpty() || referrer.contains(activity.packageName))) {
            return
        }
        LogHelper.i(TAG, "third-party start referrer=$referrer link=$link")
        RiverDataMonitor.getInstance().trackEvent("penetrate", "third_start",
            hashMapOf("referrer" to referrer, "link" to link))
    }
}
