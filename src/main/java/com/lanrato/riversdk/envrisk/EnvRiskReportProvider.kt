/*
 * Provides three lists of security checks per signal version: root checks from a CheckRegistry,
 * environment checks from a RiskCheckSet, and emulator checks built here through CheckFactory.
 * Each list is computed at most once per (version, kind) pair, under this object's lock, and the
 * same list is returned afterwards. collect joins the root, emulator and env lists in that order,
 * filters them by stability level, and turns each kept check into a signal holding its name and
 * its result flag.
 */
package com.lanrato.riversdk.envrisk

import android.content.Context
import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.peninksdk.signal_providers.StabilityLevel
import com.lanrato.riversdk.AndroidEnvDetector
import com.lanrato.riversdk.BuildInfoProvider
import com.lanrato.riversdk.CheckFactory
import com.lanrato.riversdk.CheckRegistry
import com.lanrato.riversdk.CheckResult
import com.lanrato.riversdk.EmulatorDetector
import com.lanrato.riversdk.KernelQemuCheck
import com.lanrato.riversdk.ManufacturerCheck
import com.lanrato.riversdk.ModelCheck
import com.lanrato.riversdk.PkgReceiverIntentFilterCheck
import com.lanrato.riversdk.PlatformCheck
import com.lanrato.riversdk.RiskCheckSet
import com.lanrato.riversdk.RootDetector2
import com.lanrato.riversdk.RootQemuCheck
import com.lanrato.riversdk.SecurityCheck
import com.lanrato.riversdk.SensorCountCheck
import com.lanrato.riversdk.SysFeaturesCheck
import com.lanrato.riversdk.fingerprinting.FingerprintSignal

/**
 * Runs the root, emulator and multi-app checks of a signal version (once per version; the
 * results are kept) and reports each check's flag under its name. STABLE keeps the checks of at
 * least MEDIAN priority, UNIQUE all of them.
 */
class EnvRiskReportProvider(
    private val context: Context,
    buildInfo: BuildInfoProvider = BuildInfoProvider.System,
) {
    /**
     * These are lazy, so a detector that needs the context is built only when a list of its kind
     * is first requested.
     */
    private val rootRegistry by lazy { CheckRegistry(RootDetector2(context)) }
    private val envSet by lazy { RiskCheckSet(AndroidEnvDetector(context)) }
    private val emulatorDetector by lazy { EmulatorDetector(context, buildInfo) }
    private val results = HashMap<Pair<Fingerprinter.Version, String>, List<SecurityCheck<CheckResult>>>()

    fun collect(version: Fingerprinter.Version, stabilityLevel: StabilityLevel): List<FingerprintSignal<String>> {
        // Each getter takes the lock on its own. For example, at STABLE a check with priority
        // below MEDIAN is dropped, while at UNIQUE every check passes; any level other than UNIQUE
        // filters the same way STABLE does.
        val checks = rootChecks(version) + emulatorChecks(version) + envChecks(version)
        return checks
            .filter { stabilityLevel == StabilityLevel.UNIQUE || it.priority >= SignalPriority.MEDIAN }
            .map { FingerprintSignal(it.name, it.value().flag, stabilityLevel) }
    }

    /**
     * getOrPut calls getChecks only on the first request for a version; later calls get the same
     * list instance.
     */
    @Synchronized
    fun rootChecks(version: Fingerprinter.Version): List<SecurityCheck<CheckResult>> =
        results.getOrPut(version to "root") { rootRegistry.getChecks(version) }

    @Synchronized
    fun envChecks(version: Fingerprinter.Version): List<SecurityCheck<CheckResult>> =
        results.getOrPut(version to "env") { envSet.checksFor(version) }

    @Synchronized
    fun emulatorChecks(version: Fingerprinter.Version): List<SecurityCheck<CheckResult>> =
        results.getOrPut(version to "emulator") {
            // The lazy detector is read once, so all eight factory lambdas share one
            // EmulatorDetector.
            val detector = emulatorDetector
            // Each key is paired with a lambda, so a detector probe runs only if
            // CheckFactory.create invokes it. create also receives the version and key, and a null
            // result is dropped by mapNotNull, so the list holds only the checks created for that
            // version.
            listOf<Pair<SecurityCheck.CheckKey, () -> SecurityCheck<*>>>(
                KernelQemuCheck.key() to { KernelQemuCheck(detector.checkKernelQemu()) },
                ManufacturerCheck.key() to { ManufacturerCheck(detector.checkManufacturer()) },
                ModelCheck.key() to { ModelCheck(detector.checkModel()) },
                PkgReceiverIntentFilterCheck.key() to { PkgReceiverIntentFilterCheck(detector.checkPkgReceiverIntent()) },
                PlatformCheck.key() to { PlatformCheck(detector.checkPlatform()) },
                RootQemuCheck.key() to { RootQemuCheck(detector.checkRootQemu()) },
                SensorCountCheck.key() to { SensorCountCheck(detector.checkSensorCount()) },
                SysFeaturesCheck.key() to { SysFeaturesCheck(detector.checkFeatures()) },
            ).mapNotNull { (key, factory) ->
                CheckFactory.create<CheckResult, SecurityCheck<CheckResult>>(version, key, factory)
            }
        }
}
