package com.lanrato.riversdk.startup

import android.os.Process
import android.os.SystemClock
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.monitor.RiverDataMonitor

/**
 * Marks the end of the SDK's start once per process, tracking how long it took since the
 * process started.
 */
object StartupInitializer {
    private const val TAG = "StartupInitializer"

    @Volatile
    private var initialized = false

    @JvmStatic
    fun initialize() {
        synchronized(this) {
            if (initialized) {
                return
            }
            initialized = true
        }
        val costMs = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()
        LogHelper.i(TAG, "SDK started in ${costMs}ms")
        RiverDataMonitor.getInstance().trackEvent("sdk_startup", "started", hashMapOf("costMs" to costMs.toString()))
    }
}
