package com.lanrato.riversdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts between JSON text and maps of event or settings fields.
 */
public class EventMapEncoder {

    /**
     * The top-level fields of a JSON object. Strings, numbers and booleans keep their type,
     * nested objects and arrays stay as their JSON text, and JSON null becomes null. Text that is
     * not a JSON object gives an empty map.
     */
    public static Map<String, Object> jsonToMap(String json) {
        Map<String, Object> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.get(key);
                if (value == JSONObject.NULL) {
                    value = null;
                } else if (!(value instanceof String || value instanceof Number || value instanceof Boolean)) {
                    value = value.toString();
                }
                map.put(key, value);
            }
        } catch (JSONException e) {
            map.clear();
        }
        return map;
    }

    /**
     * Event values grouped by event name as JSON text, keys in the map's order:
     * {"name":["value1","value2"]}.
     */
    public static String encode(Map<String, ? extends List<String>> events) {
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<String, ? extends List<String>> entry : events.entrySet()) {
                object.put(entry.getKey(), new JSONArray(entry.getValue()));
            }
        } catch (JSONException e) {
            // keys are never null here; a bad entry is left out
        }
        return object.toString();
    }
}
