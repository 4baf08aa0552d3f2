/*
 * Every lookup goes through getId, which asks the context's Resources for an identifier by name
 * and type within the context's own package. The typed getters only fix the type string. getString
 * and getColor resolve the id first and read the value only when the id is non-zero.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Looks the app's resources up by name: ids of each type, strings and colours.
 * A name that is not found gives id 0 and, for values, "" or 0 (logged as an error).
 */
public class ResourceUtils {

    private static final String TAG = "ResourceUtils";

    private static int getId(Context context, String name, String type) {
        // A null context, or a null or empty name, returns 0 before any lookup and logs nothing,
        // unlike an unknown name.
        if (context == null || name == null || name.isEmpty()) {
            return 0;
        }
        // Only the package returned by context.getPackageName() is searched, so the same name
        // under another package is not found.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            LogHelper.e(TAG, "no " + type + " resource named " + name);
        }
        return id;
    }

    public static int getResourceId(Context context, String idName) {
        return getId(context, idName, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    public static int getAnimId(Context context, String name) {
        return getId(context, name, "anim");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getDimenId(Context context, String name) {
        return getId(context, name, "dimen");
    }

    public static int getIntegerId(Context context, String name) {
        return getId(context, name, "integer");
    }

    public static int getArrayId(Context context, String name) {
        return getId(context, name, "array");
    }

    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        // The id check keeps getString(0) from being called, since getString(0) would throw
        // Resources.NotFoundException.
        return id == 0 ? "" : context.getString(id);
    }

    public static String getString(Context context, String name, Object... formatArgs) {
        int id = getStringId(context, name);
        // formatArgs are applied to the resource text as with String.format; for a missing name
        // they are ignored.
        return id == 0 ? "" : context.getString(id, formatArgs);
    }

    public static int getColor(Context context, String name) {
        int id = getColorId(context, name);
        // A missing colour and a real colour of 0 (fully transparent black) give the same result,
        // so callers cannot tell the two apart.
        return id == 0 ? 0 : context.getColor(id);
    }
}
