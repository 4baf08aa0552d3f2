/*
 * Gives every instance one process-wide UUID, loaded from SharedPreferences or created once and
 * saved, so it survives app restarts.
 */
package com.lanrato.riversdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UserIdentity {
    public static final String PREFS_NAME = "atlassdk_setting_file";
    protected static final String KEY_CUSTOM_USER_ID = "customUserId";
    protected static UUID userId;

    public UserIdentity(Context context) {
        // Locking on the class stops concurrent constructors from each creating an id. Once the id
        // is set, later constructors skip the preferences read.
        synchronized (UserIdentity.class) {
            if (userId == null) {
                final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                final String idValue = prefs.getString(KEY_CUSTOM_USER_ID, null);
                if (idValue != null) {
                    userId = UUID.fromString(idValue);
                } else {
                    userId = UUID.randomUUID();
                    // commit writes synchronously before the constructor returns.
                    prefs.edit().putString(KEY_CUSTOM_USER_ID, userId.toString()).commit();
                }
            }
        }
    }

    public UUID getUserId() {
        return userId;
    }
}
