/*
 * A key-value store with typed read and write pairs for String, int, long and boolean, each taking
 * a Context. Reads take a default value, and setBundle hands over a whole Bundle at once.
 */
package com.lanrato.riversdk.data;

import android.content.Context;
import android.os.Bundle;

public interface PrefStore {
    void setBundle(Context context, Bundle bundle);

    String getString(Context context, String key, String defaultValue);

    void setString(Context context, String key, String value);

    int getInt(Context context, String key, int defaultValue);

    void setInt(Context context, String key, int value);

    long getLong(Context context, String key, long defaultValue);

    void setLong(Context context, String key, long value);

    boolean getBool(Context context, String key, boolean defaultValue);

    void setBool(Context context, String key, boolean value);
}
