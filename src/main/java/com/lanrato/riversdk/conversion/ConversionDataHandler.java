/*
 * Stores each conversion key and value in its own SharedPreferences file. It sends
 * "install_conversion" only when that file held nothing before the write, so later deliveries
 * overwrite the stored values without tracking again.
 */
package com.lanrato.riversdk.conversion;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the install's conversion data (media source, campaign) and tracks it the first time
 * it comes.
 */
public class ConversionDataHandler {

    private static final String TAG = "ConversionDataHandler";
    private static final String SP_FILE = "riversdk_conversion";
    private static final ConversionDataHandler INSTANCE = new ConversionDataHandler();

    public static ConversionDataHandler getInstance() {
        return INSTANCE;
    }

    public void onConversionData(Context context, Map<String, String> data) {
        // Returning before the preferences are touched leaves the file empty, so a later non-empty
        // delivery still counts as the first.
        if (context == null || data == null || data.isEmpty()) {
            LogHelper.d(TAG, "no conversion data");
            return;
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        // Read before the writes below; after apply the file is no longer empty, so any later call
        // skips the event even if its keys differ.
        boolean first = prefs.getAll().isEmpty();
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
        if (first) {
            // The map is copied, so changes the caller makes to data afterwards do not reach the
            // tracked event.
            RiverDataMonitor.getInstance().trackEvent("conversion", "install_conversion", new HashMap<>(data));
        }
    }
}
