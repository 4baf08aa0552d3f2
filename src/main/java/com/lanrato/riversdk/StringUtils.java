package com.lanrato.riversdk;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Text checks, and one way of turning any object into readable text for logs (reached under
 * several names by callers).
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isEmptyText(String text) {
        return isEmpty(text);
    }

    /**
     * Text of an object: strings and JSON as they are, a Bundle as key=value pairs, anything
     * else as JSON through Gson, or its toString() when Gson cannot write it.
     */
    public static String toLogString(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof CharSequence || value instanceof JSONObject || value instanceof JSONArray
                || value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        if (value instanceof Bundle) {
            Bundle bundle = (Bundle) value;
            StringBuilder sb = new StringBuilder("Bundle{");
            boolean first = true;
            for (String key : bundle.keySet()) {
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                sb.append(key).append('=').append(toLogString(bundle.get(key)));
            }
            return sb.append('}').toString();
        }
        try {
            return GsonProvider.getGson().toJson(value);
        } catch (RuntimeException | StackOverflowError e) {
            return String.valueOf(value);
        }
    }

    public static String toDisplayString(Object value) {
        return toLogString(value);
    }

    public static String toJson(Object value) {
        return toLogString(value);
    }

    public static String toJsonString(Object value) {
        return toLogString(value);
    }

    public static String describe(Object value) {
        return toLogString(value);
    }

    public static String dump(Object value) {
        return toLogString(value);
    }

    public static String jsonToString(JSONObject value) {
        return toLogString(value);
    }

    public static String safeToString(Object value) {
        return toLogString(value);
    }

    public static String stringify(Object value) {
        return toLogString(value);
    }
}
