package com.lanrato.riversdk.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * String key/value store, such as the SDK config read from the string resources named in
 * SDKConfigKey. A missing key reads as "" unless a default is given.
 */
public class DataMap {
    private final Map<String, String> data;

    public DataMap() {
        this(16);
    }

    public DataMap(int capacity) {
        data = new HashMap<>(capacity);
    }

    public synchronized void putData(String key, String value) {
        data.put(key, value);
    }

    public synchronized String getStringData(String key) {
        return getStringData(key, "");
    }

    public synchronized String getStringData(String key, String defaultValue) {
        String value = data.get(key);
        return value != null ? value : defaultValue;
    }

    public synchronized int size() {
        return data.size();
    }
}
