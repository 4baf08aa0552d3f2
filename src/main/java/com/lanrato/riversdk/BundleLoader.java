package com.lanrato.riversdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Loads the application's manifest meta-data.
 */
public class BundleLoader {

    /**
     * The meta-data of the application element; an empty Bundle without a context or meta-data.
     */
    public static Bundle load(Context context) {
        if (context == null) {
            return new Bundle();
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }
}
