package com.lanrato.riversdk.common.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.util.Arrays;

/**
 * The SDK's log: d/i go to logcat only while the log mode is on (saved by {@link #saveLogMode}),
 * w/e always do.
 */
public class LogHelper {

    public static final String DEFAULT_TAG = "RiverSDK";
    private static final String SP_FILE = "RIVERSDK_LOG_SP_FILE";
    private static final String KEY_LOG_MODE = "log_mode";

    /** 0: quiet (warnings and errors only), 1: everything to the console; -1: not read yet. */
    private static volatile int logMode = -1;

    /** Turns the log mode on (1) or off (0) and keeps it in the SDK log preferences for later starts. */
    public static void saveLogMode(Context context, int mode) {
        logMode = mode;
        if (context != null) {
            SharedPreferences sp = context.getApplicationContext()
                    .getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
            sp.edit().putInt(KEY_LOG_MODE, mode).apply();
        }
    }

    /** Whether d/i lines are shown: the saved log mode is 1, or the tag is loggable at DEBUG. */
    public static boolean logToConsole() {
        if (logMode < 0) {
            Context context = RiverSDKApplicationProxy.getContext();
            if (context != null) {
                logMode = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE).getInt(KEY_LOG_MODE, 0);
            }
        }
        return logMode == 1 || Log.isLoggable(DEFAULT_TAG, Log.DEBUG);
    }

    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }

    private static String tag(String tag) {
        return tag == null ? DEFAULT_TAG : tag;
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (logToConsole()) {
            Log.d(tag(tag), text(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (logToConsole()) {
            Log.i(tag(tag), text(msg));
        }
    }

    /** Logs the arguments one after another, separated by spaces. */
    public static void i(String tag, Object... args) {
        if (logToConsole()) {
            StringBuilder sb = new StringBuilder();
            if (args != null) {
                for (Object arg : args) {
                    if (sb.length() > 0) {
                        sb.append(' ');
                    }
                    sb.append(arg instanceof Object[] ? Arrays.toString((Object[]) arg) : String.valueOf(arg));
                }
            }
            Log.i(tag(tag), sb.toString());
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag(tag), text(msg));
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), text(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag(tag), text(msg), tr);
    }

    public static void exception(String tag, Throwable tr) {
        Log.e(tag(tag), tr == null ? "null" : String.valueOf(tr.getMessage()), tr);
    }

    /** Network log lines at the given priority, shown only while logging to the console. */
    public static void net(int priority, String tag, String msg) {
        if (logToConsole()) {
            Log.println(priority, tag(tag), text(msg));
        }
    }
}
