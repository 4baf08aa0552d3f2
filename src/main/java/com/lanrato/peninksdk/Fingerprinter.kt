package com.lanrato.peninksdk

import com.lanrato.peninksdk.signal_providers.StabilityLevel
import com.lanrato.riversdk.info.DeviceInfo

/**
 * Gives the device fingerprint, the fingerprint report, the device IDs and the environment-risk
 * signals for one signal version. Each answer goes to the callback once.
 */
interface Fingerprinter {

    /**
     * Signal versions, oldest first. Versions before [firstUnifiedSignalsVersion] hash their
     * signals in four groups.
     */
    enum class Version {
        V_100,
        V_101;

        companion object {
            fun firstUnifiedSignalsVersion(): Version = V_101
        }
    }

    /**
     * Arguments of the older API that a collector may be built with (none are read any more).
     */
    class LegacyArgs

    fun fetchFingerprint(version: Version, stabilityLevel: StabilityLevel, callback: (String) -> Unit)

    fun fetchReport(version: Version, stabilityLevel: StabilityLevel, callback: (Map<String, String>) -> Unit)

    fun fetchDeviceInfo(version: Version, callback: (DeviceInfo) -> Unit)

    fun fetchSignals(version: Version, stabilityLevel: StabilityLevel, callback: (Map<String, String>) -> Unit)
}
