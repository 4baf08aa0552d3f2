/*
 * Requests a Play Integrity token for a random nonce and reports the outcome through
 * RiverDataMonitor as a "device_env"/"attestation" event. Success sends result "1"; failure sends
 * "0" plus the code and message.
 */
package com.lanrato.riversdk.core.monitor

import android.app.Activity
import android.util.Base64
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.firebase.FirebaseIdListener
import com.lanrato.riversdk.integrity.IntegrityTokenFetcher
import java.security.SecureRandom

/**
 * Asks Play for an attestation of this device and app (a Play Integrity token over a fresh
 * nonce) and tracks whether one was given.
 */
object DeviceEnviromentDetector {
    private const val TAG = "DeviceEnviromentDetector"

    @JvmStatic
    fun requestSafetyNetAttestationResult(activity: Activity?, apiKey: String) {
        // 24 random bytes encode to 32 URL-safe Base64 characters without padding or line breaks,
        // so the nonce can travel unchanged.
        val nonceBytes = ByteArray(24)
        SecureRandom().nextBytes(nonceBytes)
        val nonce = Base64.encodeToString(nonceBytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        IntegrityTokenFetcher.requestIntegrityToken(activity?.applicationContext, nonce, object : FirebaseIdListener<String?> {
            override fun onSuccess(id: String?) {
                LogHelper.i(TAG, "attestation given")
                // The token itself is not tracked, only that one arrived and whether apiKey was
                // non-empty.
                RiverDataMonitor.getInstance().trackEvent("device_env", "attestation",
                    hashMapOf("result" to "1", "hasApiKey" to (apiKey.isNotEmpty()).toString()))
            }

            override fun onFailed(code: Int, msg: String) {
                LogHelper.w(TAG, "no attestation: $code $msg")
                RiverDataMonitor.getInstance().trackEvent("device_env", "attestation",
                    hashMapOf("result" to "0", "code" to code.toString(), "msg" to msg))
            }
        })
    }
}
