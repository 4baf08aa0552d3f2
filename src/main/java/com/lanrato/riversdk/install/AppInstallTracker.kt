/*
 * Reports a one-time first_open install event. A boolean in a private preferences file gates it,
 * so only the first call on this install goes through. The event carries the launching intent's
 * data URI and the package's first install time.
 */
package com.lanrato.riversdk.install

import android.content.Context
import android.content.Intent
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.monitor.RiverDataMonitor

/**
 * Tracks the first start of this install once, with the link that launched it, if any.
 */
object AppInstallTracker {
    private const val TAG = "AppInstallTracker"
    private const val SP_FILE = "riversdk_install"
    private const val KEY_TRACKED = "install_tracked"

    @JvmStatic
    fun track(context: Context, intent: Intent?) {
        val prefs = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE)
        if (prefs.getBoolean(KEY_TRACKED, false)) {
            return
        }
        // The flag is written before the event is built, so any later call returns early even if
        // collecting or sending the event fails.
        prefs.edit().putBoolean(KEY_TRACKED, true).apply()
        val params = HashMap<String, String>()
        params["launchUri"] = intent?.data?.toString() ?: ""
        params["firstInstallTime"] = try {
            context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime.toString()
        } catch (e: Exception) {
            ""
        }
        LogHelper.i(TAG, "first start $params")
        RiverDataMonitor.getInstance().trackEvent("install", "first_open", params)
    }
}
