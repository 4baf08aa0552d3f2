/*
 * Request parameters flattened to strings from a Bundle or a Map. Each value becomes
 * String.valueOf of itself, so an Integer 5 becomes "5", and null becomes "", so every entry is
 * plain text.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of one request, as text. Null values become "".
 */
public class RequestEntity extends HashMap<String, String> {

    public RequestEntity() {
        super();
    }

    public static RequestEntity obtain(Bundle bundle) {
        RequestEntity entity = new RequestEntity();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                entity.put(key, value != null ? String.valueOf(value) : "");
            }
        }
        return entity;
    }

    /** Empties the entity once its request is done with it. */
    public void recycle() {
        // Drops every entry; the entity stays usable and can be filled again.
        clear();
    }

    public static RequestEntity obtain(Map<String, ?> map) {
        RequestEntity entity = new RequestEntity();
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                Object value = entry.getValue();
                entity.put(entry.getKey(), value != null ? String.valueOf(value) : "");
            }
        }
        return entity;
    }
}
