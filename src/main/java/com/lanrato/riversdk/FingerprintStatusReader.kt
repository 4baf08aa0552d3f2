/*
 * Reports the fingerprint sensor status from a FingerprintManagerCompat that may be null, querying
 * it inside SafeRunner.
 */
package com.lanrato.riversdk

import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import com.lanrato.peninksdk.info_providers.FingerprintSensorStatus
import com.lanrato.riversdk.SafeRunner

class FingerprintStatusReader(
    private val fingerprintManager: FingerprintManagerCompat?
) : FingerprintStatusProvider {
    override fun getStatus(): FingerprintSensorStatus {
        val runResult = SafeRunner.runSafely {
            // Order matters: no hardware gives NOT_SUPPORTED, hardware with nothing enrolled gives
            // SUPPORTED, anything else ENABLED; a null manager throws at the !!.
            when {
                !fingerprintManager!!.isHardwareDetected -> FingerprintSensorStatus.NOT_SUPPORTED
                !fingerprintManager.hasEnrolledFingerprints() -> FingerprintSensorStatus.SUPPORTED
                else -> FingerprintSensorStatus.ENABLED
            }
        }
        // Any failure while querying the sensor reports UNKNOWN
        return runResult.getOrDefault(FingerprintSensorStatus.UNKNOWN)
    }
}
