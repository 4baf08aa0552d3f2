package com.lanrato.riversdk.admob

import android.app.Activity
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.lanrato.riversdk.common.log.LogHelper

/**
 * Lets the player review their ad consent from a page (openAdmobConsent): refreshes the consent
 * state, then shows the consent service's privacy options form.
 */
class AdmobConsentHelper {

    fun showConsentForm(activity: Activity) {
        val info = UserMessagingPlatform.getConsentInformation(activity)
        info.requestConsentInfoUpdate(activity, ConsentRequestParameters.Builder().build(), {
            UserMessagingPlatform.showPrivacyOptionsForm(activity) { error ->
                if (error != null) {
                    LogHelper.w(TAG, "consent form not shown: ${error.message}")
                } else {
                    LogHelper.i(TAG, "consent form closed, status=${info.consentStatus}")
                }
            }
        }, { error ->
            LogHelper.w(TAG, "consent info update failed: ${error.message}")
        })
    }

    companion object {
        private const val TAG = "AdmobConsentHelper"
    }
}
