/*
 * Computes six "0"/"1" strings for one version. Root, emulator and multi-app come from the cached
 * check lists of EnvRiskReportProvider, where any detected check gives "1". Debugging, fingerprint
 * sensor and shared-app are read fresh on every call from the app flags, the ADB setting, the
 * fingerprint manager and the environment detector.
 */
package com.lanrato.riversdk.envrisk

import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.info_providers.FingerprintSensorStatus
import com.lanrato.riversdk.AndroidEnvDetector
import com.lanrato.riversdk.CheckResult
import com.lanrato.riversdk.DeviceInfo
import com.lanrato.riversdk.FingerprintStatusReader
import com.lanrato.riversdk.SecurityCheck
import com.lanrato.riversdk.info.EnvRiskSignals

/**
 * Sums the checks up into the six environment-risk codes (see [EnvRiskSignals]).
 */
class EnvRiskSignalProvider(
    private val context: Context,
    private val checks: EnvRiskReportProvider,
) {
    private val envDetector by lazy { AndroidEnvDetector(context) }

    fun forVersion(version: Fingerprinter.Version): EnvRiskSignals {
        // FLAG_DEBUGGABLE on this app's own ApplicationInfo counts as debugging even when ADB is
        // off.
        val debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        val sensor = FingerprintStatusReader(FingerprintManagerCompat.from(context)).getStatus()
        return EnvRiskSignals(
            root = anyDetected(checks.rootChecks(version)),
            emulator = anyDetected(checks.emulatorChecks(version)),
            multiApp = anyDetected(checks.envChecks(version)),
            debugging = flag(debuggable || DeviceInfo.isAdbEnabled(context)),
            fingerprintSensor = flag(sensor == FingerprintSensorStatus.ENABLED),
            sharedApp = flag(envDetector.sameUidResult().isDetected() || envDetector.originPackageResult().isDetected()),
        )
    }

    /**
     * An empty list yields "0", because any() on an empty list is false.
     */
    private fun anyDetected(list: List<SecurityCheck<CheckResult>>): String =
        flag(list.any { it.value().isDetected() })

    private fun flag(detected: Boolean): String = if (detected) "1" else "0"
}
