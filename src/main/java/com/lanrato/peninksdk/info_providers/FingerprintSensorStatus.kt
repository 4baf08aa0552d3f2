package com.lanrato.peninksdk.info_providers

/**
 * State of the device's fingerprint sensor.
 */
enum class FingerprintSensorStatus {
    NOT_SUPPORTED,
    SUPPORTED,
    ENABLED,
    UNKNOWN
}
