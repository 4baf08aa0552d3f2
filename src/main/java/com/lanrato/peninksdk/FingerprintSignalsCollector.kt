package com.lanrato.peninksdk

import com.lanrato.peninksdk.signal_providers.StabilityLevel
import com.lanrato.riversdk.deviceid.DeviceIdSignalsProvider
import com.lanrato.riversdk.envrisk.EnvRiskReportProvider
import com.lanrato.riversdk.envrisk.EnvRiskSignalProvider
import com.lanrato.riversdk.fingerprinting.FingerprintSignal
import com.lanrato.riversdk.fingerprinting.FingerprintSignalsProvider
import com.lanrato.riversdk.hashing.Hasher
import com.lanrato.riversdk.info.DeviceInfo
import com.lanrato.riversdk.info.EnvRiskSignals
import com.lanrato.riversdk.info.SignalSet
import com.lanrato.riversdk.legacy.LegacySignalSource
import com.lanrato.riversdk.report.FingerprintReportSignalsProvider

/**
 * Collects signals from multiple providers and builds results for various APIs.
 *
 * @property legacyArgs Legacy arguments passed by the creator; stored but not used here
 * @property fingerprintSignalsProvider Provider of the signals that are hashed into the fingerprint
 * @property fingerprintReportProvider Provider of the fingerprint report signals
 * @property deviceIdProvider Provides the device ID signals
 * @property envRiskSignalProvider Provides environment risk signals
 * @property envRiskReportProvider Provides environment risk report signals
 */
class FingerprintSignalsCollector(
    private val legacyArgs: Fingerprinter.LegacyArgs?,
    private val fingerprintSignalsProvider: FingerprintSignalsProvider,
    private val fingerprintReportProvider: FingerprintReportSignalsProvider,
    private val deviceIdProvider: DeviceIdSignalsProvider,
    private val envRiskSignalProvider: EnvRiskSignalProvider,
    private val envRiskReportProvider: EnvRiskReportProvider
) {
    @Volatile private var cachedResult: DeviceInfo? = null
    @Volatile private var cachedSignalSet: SignalSet? = null
    @Volatile private var cachedReport: Map<String, String>? = null

    fun getFingerprintSignalsProvider(): FingerprintSignalsProvider {
        return fingerprintSignalsProvider
    }

    /**
     * Any exception from the providers, including one thrown by value(), is returned as a failure
     * rather than thrown. Only the first ID depends on the version.
     */
    fun buildDeviceInfo(version: Fingerprinter.Version): Result<DeviceInfo> = runCatching {
        val deviceIdSignal = deviceIdProvider.deviceIdSignal(version = version)
        DeviceInfo(
            deviceIdSignal.value(),
            deviceIdProvider.secondIdSignal().value(),
            deviceIdProvider.thirdIdSignal().value(),
            deviceIdProvider.fourthIdSignal().value(),
            deviceIdProvider.fifthIdSignal().value()
        )
    }

    fun collectReportSignals(version: Fingerprinter.Version, stabilityLevel: StabilityLevel): Result<Map<String, String>> = runCatching {
        // If two signals share a name, associate keeps the later one.
        fingerprintReportProvider.collect(version, stabilityLevel).associate { it.name() to it.value() }
    }

    /**
     * Compute a hash for a specific API version using the provided hasher.
     *
     * - Versions before the first unified-signals version hash four legacy signal groups separately,
     *   then hash their concatenation.
     * - Later versions use the unified signal list, hashed via [computeSignalHash].
     */
    fun hashFingerprintSignals(
        version: Fingerprinter.Version,
        stabilityLevel: StabilityLevel,
        hasher: Hasher
    ): Result<String> {
        // Older versions hash each of the four groups, join the four digests in this fixed order
        // and hash that string again, so reordering the groups changes every older fingerprint.
        return if (version < Fingerprinter.Version.firstUnifiedSignalsVersion()) {
            runCatching {
                val aggregated = listOf(
                    joinAndHash(hasher, LegacySignalSource.deviceSignals(fingerprintSignalsProvider, version, stabilityLevel)),
                    joinAndHash(hasher, LegacySignalSource.screenSignals(fingerprintSignalsProvider, version, stabilityLevel)),
                    joinAndHash(hasher, LegacySignalSource.systemSignals(fingerprintSignalsProvider, version, stabilityLevel)),
                    joinAndHash(hasher, LegacySignalSource.hardwareSignals(fingerprintSignalsProvider, version, stabilityLevel)),
                ).joinToString(separator = "")

                hasher.hash(
                    value = aggregated
                )
            }
        } else {
            // Unlike the older path, the signal list is hashed once, with no per-group digest.
            computeSignalHash(
                fingerprintingSignals = fingerprintSignalsProvider.collect(version, stabilityLevel),
                hasher = hasher
            )
        }
    }

    /**
     * Texts are joined with no separator, so the hash depends on signal order and on the joined
     * text only: signals "ab","c" and "a","bc" hash alike.
     */
    private fun joinAndHash(hasher: Hasher, fingerprintingSignals: List<FingerprintSignal<*>>): String {
        return hasher.hash(
            fingerprintingSignals.joinToString(separator = "") { it.text() }
        )
    }

    /**
     * Compute the final hash by mapping signals to text, concatenating,
     * and delegating to the provided [Hasher].
     */
    fun computeSignalHash(
        fingerprintingSignals: List<FingerprintSignal<*>>,
        hasher: Hasher
    ): Result<String> = runCatching {
        joinAndHash(hasher, fingerprintingSignals)
    }

    /**
     * Errors from forVersion are returned as a failure.
     */
    fun getEnvRiskSignals(version: Fingerprinter.Version): Result<EnvRiskSignals> = runCatching {
        envRiskSignalProvider.forVersion(version)
    }

    fun collectEnvRiskReport(version: Fingerprinter.Version, stabilityLevel: StabilityLevel): Result<Map<String, String>> = runCatching {
        // Collect report signals from the report provider and build a flat map.
        val baseReport = envRiskReportProvider.collect(version, stabilityLevel).associate { it.name() to it.value() }

        // Add the environment risk codes.
        val mergedReport = baseReport.toMutableMap()
        // These keys overwrite any same-named entry from the base report. New keys follow the base
        // keys in this assignment order, since toMutableMap keeps insertion order.
        envRiskSignalProvider.forVersion(version).let { legacy ->
            mergedReport["envr1"] = legacy.envr1()
            mergedReport["envr3"] = legacy.envr3()
            mergedReport["envr2"] = legacy.envr2()
            mergedReport["envr6"] = legacy.envr6()
            mergedReport["envr5"] = legacy.envr5()
            mergedReport["envr4"] = legacy.envr4()
        }

        mergedReport
    }
}
