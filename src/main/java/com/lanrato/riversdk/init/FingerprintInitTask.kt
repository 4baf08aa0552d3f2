/*
 * Reads the sdkFpConfig cloud setting, parses it as an integer and requests a fingerprint only
 * when the value is positive. The parsed number is passed to FingerprintMgr along with the two
 * fingerprint URLs and the shared success logger.
 */
package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.domain.DomainUrls
import com.lanrato.riversdk.fingerprint.FingerprintMgr
import com.lanrato.riversdk.global.GlobalSDKApi

class FingerprintInitTask(context: Context, sdkApi: GlobalSDKApi) :
    BaseInitTask(TASK_NAME, context, sdkApi, 3, false) {

    override fun execute() {
        // Default 0: a missing setting, or a non-numeric one such as "abc", leaves 0 and skips the
        // request.
        var sdkFpConfig = 0
        val sdkFpConfigStr: String? = SDKInformation.getInstance()
            .getRiverSDKSettings(context.applicationContext)
            .sdkFpConfig

        if (sdkFpConfigStr != null) {
            try {
                sdkFpConfig = sdkFpConfigStr.toInt()
            } catch (e: NumberFormatException) {
                LogHelper.e(TASK_NAME, "sdkFpConfigStr is not a number!$sdkFpConfigStr")
            }
        }

        LogHelper.i(TASK_NAME, "sdkFpConfig: $sdkFpConfig")
        // "3" becomes 3 and the request is made; "0" or "-1" skip it. The parsed value itself is
        // passed on as the config.
        if (sdkFpConfig > 0) {
            val fpcUrl = DomainUrls.dmFpUrl
            val rscUrl = DomainUrls.dmRsUrl
            FingerprintMgr.requestFingerprint(
                context.applicationContext, fpcUrl, rscUrl, sdkFpConfig,
                FingerprintInitSuccessLogger
            )
        }
    }

    companion object {
        const val TASK_NAME = "FpInitTask"
    }
}
