/*
 * Each accessor gets its SharedPreferences from prefs, which maps a null file name to DEFAULT_FILE
 * and a null context to null. Getters fall back to their default on that null, and writers return
 * early on it. Every writer ends in putValue, which picks the typed editor call from the value's
 * runtime class, so the put, set and bundle forms all store values the same way. The generic get
 * works the other way round and picks the typed read from the default's class. Writes go through
 * apply, so values change in memory at once and reach the disk later.
 */
package com.lanrato.riversdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Reads and writes SharedPreferences by file name. The forms without a file name use the SDK's
 * default file. With no context, getters give the default and setters do nothing.
 */
public class SharedPrefsHelper {

    /**
     * Used both by the overloads that take no file name and by prefs when the file name is null,
     * so both paths reach the same file.
     */
    public static final String DEFAULT_FILE = "RIVERSDK_SP_FILE";

    /**
     * Returns null only for a null context, and every caller checks for that null before using the
     * result; MODE_PRIVATE limits the file to this app.
     */
    private static SharedPreferences prefs(Context context, String file) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(file == null ? DEFAULT_FILE : file, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String file, String key, String defValue) {
        SharedPreferences sp = prefs(context, file);
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return getString(context, DEFAULT_FILE, key, defValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        set(context, file, key, value);
    }

    public static void putString(Context context, String key, String value) {
        set(context, DEFAULT_FILE, key, value);
    }

    public static void setString(Context context, String file, String key, String value) {
        set(context, file, key, value);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        SharedPreferences sp = prefs(context, file);
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        set(context, file, key, value);
    }

    public static void setBoolean(Context context, String file, String key, boolean value) {
        set(context, file, key, value);
    }

    public static int getInt(Context context, String file, String key, int defValue) {
        SharedPreferences sp = prefs(context, file);
        return sp == null ? defValue : sp.getInt(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getInt(context, DEFAULT_FILE, key, defValue);
    }

    public static void putInt(Context context, String file, String key, int value) {
        set(context, file, key, value);
    }

    public static void putInt(Context context, String key, int value) {
        set(context, DEFAULT_FILE, key, value);
    }

    public static void setInt(Context context, String file, String key, int value) {
        set(context, file, key, value);
    }

    public static long getLong(Context context, String file, String key, long defValue) {
        SharedPreferences sp = prefs(context, file);
        return sp == null ? defValue : sp.getLong(key, defValue);
    }

    public static void putLong(Context context, String file, String key, long value) {
        set(context, file, key, value);
    }

    public static void setLong(Context context, String file, String key, long value) {
        set(context, file, key, value);
    }

    public static boolean hasKey(Context context, String file, String key) {
        SharedPreferences sp = prefs(context, file);
        // A null context counts as absent, so false here does not tell a missing key apart from a
        // missing context.
        return sp != null && sp.contains(key);
    }

    public static void removeKey(Context context, String file, String key) {
        SharedPreferences sp = prefs(context, file);
        if (sp != null) {
            sp.edit().remove(key).apply();
        }
    }

    /** Reads a value of the default's type (String, Integer, Long, Boolean or Float). */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String file, String key, T defValue) {
        SharedPreferences sp = prefs(context, file);
        // Checking contains first returns the caller's default for a missing key; a stored null
        // cannot occur, because putValue turns null into a remove.
        if (sp == null || !sp.contains(key)) {
            return defValue;
        }
        try {
            // The branch follows the default's runtime class, not the stored type: with 5L stored,
            // get(..., 0) takes the Integer branch, getInt throws ClassCastException on the Long,
            // and the catch returns 0.
            if (defValue instanceof String) {
                return (T) sp.getString(key, (String) defValue);
            } else if (defValue instanceof Integer) {
                return (T) Integer.valueOf(sp.getInt(key, (Integer) defValue));
            } else if (defValue instanceof Long) {
                return (T) Long.valueOf(sp.getLong(key, (Long) defValue));
            } else if (defValue instanceof Boolean) {
                return (T) Boolean.valueOf(sp.getBoolean(key, (Boolean) defValue));
            } else if (defValue instanceof Float) {
                return (T) Float.valueOf(sp.getFloat(key, (Float) defValue));
            }
            // Reached for a null default or any other class; the unchecked cast to the erased T
            // checks nothing here, so a type mismatch only shows up where the caller uses the
            // result.
            Object value = sp.getAll().get(key);
            return value == null ? defValue : (T) value;
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    /** Writes a String, Integer, Long, Boolean or Float; null removes the key. */
    public static void set(Context context, String file, String key, Object value) {
        SharedPreferences sp = prefs(context, file);
        if (sp == null) {
            return;
        }
        // One editor and one apply per call, so a null value removes the key within the same edit.
        SharedPreferences.Editor editor = sp.edit();
        putValue(editor, key, value);
        editor.apply();
    }

    /** Writes every value of the bundle under its key in one edit. */
    public static void set(Context context, String file, Bundle bundle) {
        SharedPreferences sp = prefs(context, file);
        if (sp == null || bundle == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        // All keys share one editor and one apply, so the bundle is written as one batch; a key
        // whose bundle value is null is removed instead of written.
        for (String key : bundle.keySet()) {
            putValue(editor, key, bundle.get(key));
        }
        editor.apply();
    }

    public static void putBundle(Context context, String file, Bundle bundle) {
        set(context, file, bundle);
    }

    public static void saveBundle(Context context, String file, Bundle bundle) {
        set(context, file, bundle);
    }

    public static void setBundle(Context context, String file, Bundle bundle) {
        set(context, file, bundle);
    }

    /**
     * Any other type falls to the String branch: a Short 3 is stored as the string "3", so a later
     * get with an Integer default on that key hits the ClassCastException path and returns the
     * default.
     */
    private static void putValue(SharedPreferences.Editor editor, String key, Object value) {
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
    }
}
