package com.lanrato.riversdk.prediction;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.core.model.SDKInformation;

/**
 * The prediction settings the remote config gives this game (under its own key) and the
 * prediction events, kept for the next start.
 */
public class PredictionConfig {

    private static final String SP_FILE = "riversdk_prediction";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_EVENTS = "events";
    private static final PredictionConfig INSTANCE = new PredictionConfig();

    public static PredictionConfig getInstance() {
        return INSTANCE;
    }

    /** The remote config key of this game's prediction settings. */
    public static String configKey(Context context) {
        return "prediction_" + SDKInformation.getInstance().getConfigDataMap().getStringData("GAMECODE");
    }

    public void saveConfig(Context context, String config) {
        prefs(context).edit().putString(KEY_CONFIG, config == null ? "" : config).apply();
    }

    public void savePredictionEvents(Context context, String events) {
        prefs(context).edit().putString(KEY_EVENTS, events == null ? "" : events).apply();
    }

    public String getConfig(Context context) {
        return prefs(context).getString(KEY_CONFIG, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
    }
}
