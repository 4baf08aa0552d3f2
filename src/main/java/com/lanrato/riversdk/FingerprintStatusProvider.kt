/*
 * Supplies the fingerprint sensor status; FingerprintStatusReader implements it.
 */
package com.lanrato.riversdk

import com.lanrato.peninksdk.info_providers.FingerprintSensorStatus

interface FingerprintStatusProvider {
    fun getStatus(): FingerprintSensorStatus
}
