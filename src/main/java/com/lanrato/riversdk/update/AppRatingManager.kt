/*
 * Opens the app's rating or store page for the store the build was published to. It keeps the
 * chosen rate processor so that activity results can be forwarded to it later. requestRate first
 * picks a processor by package name suffix, then by platform, stores it and starts it at once.
 * forwardActivityResult passes results to the processor stored last.
 */
package com.lanrato.riversdk.update

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.score.rate.DefaultRateProcessor
import com.lanrato.riversdk.core.score.rate.GooglePlayRateProcessor
import com.lanrato.riversdk.core.score.rate.HuaweiRateProcessor
import com.lanrato.riversdk.core.score.rate.RateProcessor
import com.lanrato.riversdk.core.score.rate.RateProcessor.RateProcess
import com.lanrato.riversdk.core.score.rate.SamsungRateProcessor
import com.lanrato.riversdk.event.EventData

object AppRatingManager {

    const val TAG = "MarketUtils"

    /**
     * Replaced on every requestRate call, so only the latest processor receives forwarded activity
     * results.
     */
    private var processor: RateProcessor? = null

    fun requestRate(activity: Activity, publishStore: Platform, rateProcess: RateProcess, packageName: String, eventData: EventData?) {
        // 如果是小米平台，使用小米商店
        if (packageName.endsWith("xiaomi") || packageName.endsWith("mi")) {
            processor = DefaultRateProcessor()
                .apply {
                    openRateUri(activity, Uri.parse("market://details?id=$packageName"), "com.xiaomi.mipicks")
                }
            return
        }

        when (publishStore) {
            Platform.GOOGLEPLAY -> {
                // Google Play
                processor = GooglePlayRateProcessor(eventData).apply {
                    // Store-specific processors receive eventData and rateProcess. The generic
                    // processors below only open a URI.
                    openRate(activity, packageName, rateProcess)
                }
            }
            Platform.HUAWEI -> {
                // Huawei
                processor = HuaweiRateProcessor(eventData).apply {
                    openRate(activity, packageName, rateProcess)
                }
            }
            Platform.SAMSUNG -> processor = SamsungRateProcessor(eventData)
                .apply { openRate(activity, packageName, rateProcess) }

            Platform.ONESTORE -> {
                val sdkInformation = SDKInformation.getInstance()
                val appId = sdkInformation.configDataMap.getStringData("ONESTORE_APPID")
                // Replaces every "OA" in the configured app id with "00"; for example "OA0012"
                // becomes "000012".
                val storeId = appId.replace("OA", "00")

                LogHelper.d(TAG, "appId:$appId --storeId:$storeId")
                processor = DefaultRateProcessor()
                    .apply {
                        openRateUri(activity, Uri.parse("onestore://common/product/$storeId"), "")
                    }
            }
            Platform.AMAZON -> {
                // 亚马逊应用商店
                processor = DefaultRateProcessor()
                    .apply {
                        openRateUri(activity, Uri.parse("amzn://apps/android?p=$packageName"), "")
                    }

            }
            else -> {
                // 其他渠道，打开应用商店
                processor = DefaultRateProcessor()
                    .apply {
                        // Any other platform opens the generic market details URI for the package.
                        openRateUri(activity, Uri.parse("market://details?id=$packageName"), "")
                    }
            }
        }
    }

    fun forwardActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        // With no stored processor, meaning before any requestRate call, this does nothing.
        processor?.onActivityResult(activity, requestCode, resultCode, data)
    }
}
