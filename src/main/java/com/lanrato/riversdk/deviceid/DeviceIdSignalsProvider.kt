package com.lanrato.riversdk.deviceid

import android.content.Context
import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel
import com.lanrato.riversdk.ApplicationIdReader
import com.lanrato.riversdk.DeviceInfo
import com.lanrato.riversdk.TimeUtils2
import com.lanrato.riversdk.fingerprinting.FingerprintSignal
import com.lanrato.riversdk.hashing.Hasher

/**
 * The device IDs: Android ID, the DRM device ID, the app's install UUID, the advertising ID and
 * a hash of the build fingerprint. A value that cannot be had is "".
 */
class DeviceIdSignalsProvider(private val context: Context) {

    fun deviceIdSignal(version: Fingerprinter.Version): FingerprintSignal<String> =
        signal("androidId", DeviceInfo.getAndroidId(context))

    fun secondIdSignal() = signal("drmId", DeviceInfo.getDeviceUniqueId().takeIf { it != "null" })

    fun thirdIdSignal() = signal("installId", ApplicationIdReader(context).deviceUuid?.toString())

    fun fourthIdSignal() = signal("adId", TimeUtils2.getAdvertisingId(context))

    fun fifthIdSignal() = signal("buildId", Hasher().hash(DeviceInfo.getFingerprint(context) ?: ""))

    private fun signal(name: String, value: String?) =
        FingerprintSignal(name, value ?: "", StabilityLevel.UNIQUE)
}
