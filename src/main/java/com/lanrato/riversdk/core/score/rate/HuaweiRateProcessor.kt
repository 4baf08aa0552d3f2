package com.lanrato.riversdk.core.score.rate

import android.app.Activity
import android.net.Uri
import com.lanrato.riversdk.event.EventData

/**
 * Huawei AppGallery rating: the store has no in-app review here, so the app's AppGallery page is
 * opened (in the AppGallery app, else any app that views it).
 */
class HuaweiRateProcessor(private val eventData: EventData?) : RateProcessor() {

    override fun openRate(activity: Activity, packageName: String, rateProcess: RateProcess): Boolean {
        return openStorePage(activity, eventData, rateProcess,
            Uri.parse("appmarket://details?id=$packageName"), "com.huawei.appmarket",
            Uri.parse("https://appgallery.huawei.com/app/$packageName"))
    }

    companion object {
        /**
         * Opens the store app's page, falling back to the web page; IN_APP_RATE_ONLY opens
         * nothing, as these stores have no in-app review. The result is tracked as score_log.
         */
        internal fun openStorePage(activity: Activity, eventData: EventData?, rateProcess: RateProcess,
                                   storeUri: Uri, storePackage: String, webUri: Uri): Boolean {
            if (rateProcess == RateProcess.IN_APP_RATE_ONLY) {
                BaseMultipleRateProcessor.trackEvent(eventData, "fail")
                return false
            }
            val opener = DefaultRateProcessor()
            val opened = opener.openRateUri(activity, storeUri, storePackage) || opener.openRateUri(activity, webUri, "")
            BaseMultipleRateProcessor.trackEvent(eventData, if (opened) "store" else "fail")
            return opened
        }
    }
}
