package com.lanrato.riversdk.info

import com.lanrato.riversdk.hashing.Hasher

/**
 * The five device IDs; [fingerprint] is their hash.
 */
class DeviceInfo(
    val deviceId: String,
    val secondId: String,
    val thirdId: String,
    val fourthId: String,
    val fifthId: String,
) {
    fun fingerprint(): String =
        Hasher().hash(listOf(deviceId, secondId, thirdId, fourthId, fifthId).joinToString("|"))
}
