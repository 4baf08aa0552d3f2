/*
 * Splits collected fingerprint signals into device, screen, system and hardware lists, for the
 * versions that hash each group separately. Each accessor calls collect with the same version and
 * level and keeps only its own group. Asking for all four groups therefore collects four times.
 */
package com.lanrato.riversdk.legacy

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel
import com.lanrato.riversdk.fingerprinting.FingerprintSignal
import com.lanrato.riversdk.fingerprinting.FingerprintSignalsProvider

/**
 * The four signal groups that the versions before the unified signals hash one by one.
 */
object LegacySignalSource {
    fun deviceSignals(provider: FingerprintSignalsProvider, version: Fingerprinter.Version, level: StabilityLevel) =
        group(provider, version, level, FingerprintSignal.Group.DEVICE)

    fun screenSignals(provider: FingerprintSignalsProvider, version: Fingerprinter.Version, level: StabilityLevel) =
        group(provider, version, level, FingerprintSignal.Group.SCREEN)

    fun systemSignals(provider: FingerprintSignalsProvider, version: Fingerprinter.Version, level: StabilityLevel) =
        group(provider, version, level, FingerprintSignal.Group.SYSTEM)

    fun hardwareSignals(provider: FingerprintSignalsProvider, version: Fingerprinter.Version, level: StabilityLevel) =
        group(provider, version, level, FingerprintSignal.Group.HARDWARE)

    /**
     * Filtering keeps the provider's order within a group; a group with no matching signal yields
     * an empty list.
     */
    private fun group(
        provider: FingerprintSignalsProvider,
        version: Fingerprinter.Version,
        level: StabilityLevel,
        group: FingerprintSignal.Group,
    ): List<FingerprintSignal<*>> = provider.collect(version, level).filter { it.group == group }
}
