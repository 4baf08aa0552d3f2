/*
 * Static logging under one fixed tag. Only the one-argument d honours DEBUG. The two-argument form
 * always logs at verbose level, and the three-argument form logs at verbose only when its last
 * argument is true.
 */
package com.jalderio.mus.util;

import android.util.Log;

public class Logger {

    private final static String TAG = "fatlin";

    public static boolean DEBUG = true;

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void d(String msg, boolean log) {
        Log.v(TAG, msg);
    }

    public static void d(String msg, boolean log,boolean d) {
        if(!d)
            return;
        Log.v(TAG, msg);
    }
}
