package com.lanrato.riversdk.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/** Questions about the app's assets. */
public class AssetUtils {

    /** Whether a file exists at the path inside the assets (e.g. "faq/en/index.html"). */
    public static boolean isAssetExists(Context context, String path) {
        if (context == null || path == null || path.isEmpty()) {
            return false;
        }
        try (InputStream ignored = context.getAssets().open(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
