/*
 * Acts as a process-wide entry point that builds a single Fingerprinter from the first Context it
 * receives and sends four kinds of requests to it. Each asynchronous result is adapted into a
 * NetCallback. Every public method calls ensureInitialized before using the instance, which is why
 * the later !! dereferences hold. Among these methods, only fingerprintReport calls onFailure,
 * when the report map is empty.
 */
package com.lanrato.peninksdk

import android.content.Context
import com.lanrato.peninksdk.signal_providers.StabilityLevel
import com.lanrato.riversdk.NetCallback

object FingerprintSdk {
    /**
     * Once set, this instance is reused, so the Context passed to later calls is not used to
     * rebuild it.
     */
    private var fingerprinter: Fingerprinter? = null

    private fun ensureInitialized(context: Context) {
        if (fingerprinter == null) {
            fingerprinter = FingerprinterFactory.create(context)
        }
    }

    fun fingerprint(
        context: Context,
        version: Fingerprinter.Version = Fingerprinter.Version.V_101,
        stabilityLevel: StabilityLevel = StabilityLevel.STABLE,
        callback: NetCallback<String>
    ) {
        ensureInitialized(context)
        fingerprinter!!.fetchFingerprint(version, stabilityLevel) { fingerprint ->
            callback.onSuccess(fingerprint)
        }
    }

    fun fingerprintReport(
        context: Context,
        version: Fingerprinter.Version = Fingerprinter.Version.V_101,
        stabilityLevel: StabilityLevel = StabilityLevel.UNIQUE,
        callback: NetCallback<Map<String, String>>
    ) {
        ensureInitialized(context)
        fingerprinter!!.fetchReport(version, stabilityLevel) { reportInfo ->
            if (reportInfo.isEmpty())
                // An empty report map goes to onFailure instead of onSuccess.
                callback.onFailure("Fingerprint report info is empty!")
            else callback.onSuccess(reportInfo)
        }
    }

    fun fingerprintWithVersion(
        context: Context,
        version: Fingerprinter.Version = Fingerprinter.Version.V_101,
        callback: NetCallback<String>
    ) {
        ensureInitialized(context)
        // Of the returned device info, only its fingerprint() string is passed to the callback.
        fingerprinter!!.fetchDeviceInfo(version) { result ->
            callback.onSuccess(result.fingerprint())
        }
    }

    fun collectFingerprintSignals(
        context: Context,
        version: Fingerprinter.Version = Fingerprinter.Version.V_101,
        stabilityLevel: StabilityLevel = StabilityLevel.UNIQUE,
        callback: NetCallback<Map<String, String>>
    ) {
        ensureInitialized(context)
        fingerprinter!!.fetchSignals(version, stabilityLevel) { res ->
            callback.onSuccess(res)
        }
    }

    fun getSdkVersion(): String {
        return "1.1.3"
    }
}
