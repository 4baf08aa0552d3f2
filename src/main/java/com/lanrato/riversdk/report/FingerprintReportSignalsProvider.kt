/*
 * Builds the fingerprint report. It collects signals for the given version and stability level and
 * turns each value into text with toString; only at the UNIQUE level does it add five device ID
 * signals from deviceIdProvider.
 */
package com.lanrato.riversdk.report

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel
import com.lanrato.riversdk.deviceid.DeviceIdSignalsProvider
import com.lanrato.riversdk.fingerprinting.FingerprintSignal
import com.lanrato.riversdk.fingerprinting.FingerprintSignalsProvider

/**
 * The fingerprint report sent to the server: every fingerprint signal as text and, at the UNIQUE
 * level, the device IDs.
 */
class FingerprintReportSignalsProvider(
    private val signalsProvider: FingerprintSignalsProvider,
    private val deviceIdProvider: DeviceIdSignalsProvider,
) {
    fun collect(version: Fingerprinter.Version, stabilityLevel: StabilityLevel): List<FingerprintSignal<String>> {
        val signals = signalsProvider.collect(version, stabilityLevel)
            .map { FingerprintSignal(it.name(), it.value().toString(), it.stability, it.group) }
        if (stabilityLevel != StabilityLevel.UNIQUE) return signals
        val ids = listOf(
            deviceIdProvider.deviceIdSignal(version = version),
            deviceIdProvider.secondIdSignal(),
            deviceIdProvider.thirdIdSignal(),
            deviceIdProvider.fourthIdSignal(),
            deviceIdProvider.fifthIdSignal(),
        )
        // An ID signal replaces any collected signal of the same name, and the IDs go last in the
        // list. For example, a collected signal named like the first ID is dropped, and that name
        // appears once, with the ID's value.
        return signals.filter { s -> ids.none { it.name() == s.name() } } + ids
    }
}
