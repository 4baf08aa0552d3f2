/*
 * Gives every instance one process-wide device UUID. The first constructor call loads it from
 * shared preferences, or generates a random one and saves it, so the ID survives restarts. The
 * class lock stops concurrent first calls from creating two IDs.
 */
package com.lanrato.riversdk;

import android.content.Context;

import java.util.UUID;

public class ApplicationIdReader {
    public static final String PREFS_NAME = "DeviceUUID_Setting";

    protected static final String KEY_CUSTOM_USER_ID = "customUserId";

    protected static UUID deviceUuid;

    public ApplicationIdReader(final Context context) {
        synchronized (ApplicationIdReader.class) {
            if (deviceUuid == null) {
                String storedUuid = SharedPrefsHelper.getString(context.getApplicationContext(), PREFS_NAME, KEY_CUSTOM_USER_ID, null);
                if (storedUuid != null) {
                    // A malformed stored string makes fromString throw out of the constructor.
                    deviceUuid = UUID.fromString(storedUuid);
                } else {
                    deviceUuid = UUID.randomUUID();
                    SharedPrefsHelper.putString(context.getApplicationContext(), PREFS_NAME, KEY_CUSTOM_USER_ID, deviceUuid.toString());
                }
            }
        }
    }

    public UUID getDeviceUuid() {
        return deviceUuid;
    }
}
