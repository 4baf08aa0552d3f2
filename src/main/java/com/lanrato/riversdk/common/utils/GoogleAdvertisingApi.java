package com.lanrato.riversdk.common.utils;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.Method;

/**
 * The Google advertising id and its "limit ad tracking" setting, read through Play Services'
 * AdvertisingIdClient when the app carries it (found by reflection, so the SDK runs without it).
 * Must be called off the main thread, as AdvertisingIdClient requires.
 */
public class GoogleAdvertisingApi {

    private static final String TAG = "GoogleAdvertisingApi";
    private static final String CLIENT_CLASS = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    private static Object getInfo(Context context) throws Exception {
        Class<?> client = Class.forName(CLIENT_CLASS);
        Method method = client.getMethod("getAdvertisingIdInfo", Context.class);
        return method.invoke(null, context);
    }

    /** The advertising id, or "" when it cannot be read. */
    public static String getPlayAdId(Context context) {
        try {
            Object info = getInfo(context);
            Object id = info == null ? null : info.getClass().getMethod("getId").invoke(info);
            return id == null ? "" : id.toString();
        } catch (Throwable e) {
            LogHelper.w(TAG, "getPlayAdId failed: " + e);
            return "";
        }
    }

    /**
     * True when the user allows ad tracking, false when tracking is limited, null when this
     * cannot be told.
     */
    public static Boolean isPlayTrackingEnabled(Context context) {
        try {
            Object info = getInfo(context);
            if (info == null) {
                return null;
            }
            Object limited = info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info);
            return limited instanceof Boolean ? !((Boolean) limited) : null;
        } catch (Throwable e) {
            LogHelper.w(TAG, "isPlayTrackingEnabled failed: " + e);
            return null;
        }
    }
}
