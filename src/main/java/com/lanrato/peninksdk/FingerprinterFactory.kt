/*
 * Wires one set of signal providers into a collector and wraps it in the worker-thread
 * fingerprinter.
 */
package com.lanrato.peninksdk

import android.content.Context
import com.lanrato.riversdk.deviceid.DeviceIdSignalsProvider
import com.lanrato.riversdk.envrisk.EnvRiskReportProvider
import com.lanrato.riversdk.envrisk.EnvRiskSignalProvider
import com.lanrato.riversdk.fingerprinting.FingerprintSignalsProvider
import com.lanrato.riversdk.hashing.Hasher
import com.lanrato.riversdk.report.FingerprintReportSignalsProvider

/**
 * Builds the fingerprinter over the signal providers of this device.
 */
object FingerprinterFactory {
    fun create(context: Context): Fingerprinter {
        // Providers get the application context where there is one, so they do not keep a passed
        // activity; the given context is the fallback.
        val appContext = context.applicationContext ?: context
        val signals = FingerprintSignalsProvider(appContext)
        val deviceIds = DeviceIdSignalsProvider(appContext)
        // The same report provider instance feeds both the risk-signal provider and the collector,
        // and the same signals and device-id providers feed the report provider.
        val envRiskReport = EnvRiskReportProvider(appContext)
        val collector = FingerprintSignalsCollector(
            null,
            signals,
            FingerprintReportSignalsProvider(signals, deviceIds),
            deviceIds,
            EnvRiskSignalProvider(appContext, envRiskReport),
            envRiskReport,
        )
        return SignalsFingerprinter(collector, Hasher())
    }
}
