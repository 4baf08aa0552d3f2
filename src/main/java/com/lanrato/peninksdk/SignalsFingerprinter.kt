/*
 * Runs each Fingerprinter request on one daemon worker thread, in the order the calls were made,
 * and answers on that thread. Each request turns the collector's Result into a value or null
 * through logged, which logs any failure. Fingerprint, report and signals requests then answer
 * with an empty value instead of null.
 */
package com.lanrato.peninksdk

import com.lanrato.peninksdk.signal_providers.StabilityLevel
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.hashing.Hasher
import com.lanrato.riversdk.info.DeviceInfo
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The fingerprinter over [FingerprintSignalsCollector]. The checks behind the answers read files
 * and run shell commands, so each call runs on a worker thread of its own queue and answers
 * there. A signal collection that fails answers with an empty value.
 */
internal class SignalsFingerprinter(
    private val collector: FingerprintSignalsCollector,
    private val hasher: Hasher,
    private val worker: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "PenInkFingerprinter").apply { isDaemon = true }
    },
) : Fingerprinter {

    override fun fetchFingerprint(
        version: Fingerprinter.Version,
        stabilityLevel: StabilityLevel,
        callback: (String) -> Unit
    ) = run("fingerprint") {
        callback(collector.hashFingerprintSignals(version, stabilityLevel, hasher).logged("fingerprint") ?: "")
    }

    override fun fetchReport(
        version: Fingerprinter.Version,
        stabilityLevel: StabilityLevel,
        callback: (Map<String, String>) -> Unit
    ) = run("report") {
        callback(collector.collectReportSignals(version, stabilityLevel).logged("report") ?: emptyMap())
    }

    // Unlike the other requests, a failed device-info collection calls the callback not at all.
    override fun fetchDeviceInfo(version: Fingerprinter.Version, callback: (DeviceInfo) -> Unit) = run("deviceInfo") {
        collector.buildDeviceInfo(version).logged("deviceInfo")?.let(callback)
    }

    override fun fetchSignals(
        version: Fingerprinter.Version,
        stabilityLevel: StabilityLevel,
        callback: (Map<String, String>) -> Unit
    ) = run("signals") {
        callback(collector.collectEnvRiskReport(version, stabilityLevel).logged("signals") ?: emptyMap())
    }

    // The executor has a single daemon thread, so requests never overlap and it does not keep the
    // process alive.
    private fun run(what: String, block: () -> Unit) {
        worker.execute {
            try {
                // An exception from the block, including one thrown by the caller's callback, is
                // logged and swallowed so the worker keeps serving later requests.
                block()
            } catch (e: Exception) {
                LogHelper.e(TAG, "$what callback failed: $e")
            }
        }
    }

    // A failure gives null after logging its exception; a success gives its value, which may
    // itself be null if T allows it.
    private fun <T> Result<T>.logged(what: String): T? {
        exceptionOrNull()?.let { LogHelper.e(TAG, "$what failed: $it") }
        return getOrNull()
    }

    companion object {
        private const val TAG = "PenInkFingerprinter"
    }
}
