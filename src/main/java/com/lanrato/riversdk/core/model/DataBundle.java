package com.lanrato.riversdk.core.model;

import android.os.Bundle;

/**
 * Typed reads over a Bundle, such as the application's manifest meta-data or the extras passed to
 * a view. Values are converted where the stored type differs: a meta-data value written as a
 * number or boolean reads back as its text from getStringData.
 */
public class DataBundle {
    private final Bundle data;

    public DataBundle() {
        data = new Bundle();
    }

    public DataBundle(int capacity) {
        data = new Bundle(capacity);
    }

    public Bundle getData() {
        return data;
    }

    public synchronized void putBundle(Bundle bundle) {
        if (bundle != null) {
            data.putAll(bundle);
        }
    }

    public synchronized int size() {
        return data.size();
    }

    public synchronized void putStringData(String key, String value) {
        data.putString(key, value);
    }

    public synchronized void putIntData(String key, int value) {
        data.putInt(key, value);
    }

    public String getStringData(String key) {
        return getStringData(key, "");
    }

    public synchronized String getStringData(String key, String defaultValue) {
        Object value = data.get(key);
        return value != null ? String.valueOf(value) : defaultValue;
    }

    public synchronized boolean getBoolData(String key, boolean defaultValue) {
        Object value = data.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    /**
     * -1 when the key is absent or holds no number.
     */
    public synchronized int getIntData(String key) {
        Object value = data.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    /** The Serializable stored under key, or null. */
    public synchronized java.io.Serializable getSerializableData(String key) {
        Object value = data.get(key);
        return value instanceof java.io.Serializable ? (java.io.Serializable) value : null;
    }
}
