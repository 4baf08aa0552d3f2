package com.lanrato.riversdk.core.score.rate

import android.app.Activity
import android.net.Uri
import com.lanrato.riversdk.event.EventData

/**
 * Samsung Galaxy Store rating: the store has no in-app review here, so the app's Galaxy Store
 * page is opened (in the store app, else any app that views it).
 */
class SamsungRateProcessor(private val eventData: EventData?) : RateProcessor() {

    override fun openRate(activity: Activity, packageName: String, rateProcess: RateProcess): Boolean {
        return HuaweiRateProcessor.openStorePage(activity, eventData, rateProcess,
            Uri.parse("samsungapps://ProductDetail/$packageName"), "com.sec.android.app.samsungapps",
            Uri.parse("https://galaxystore.samsung.com/detail/$packageName"))
    }
}
