/*
 * Tells whether the Twitter (X) app is installed by asking the package manager for its package
 * info. A hit gives true; a NameNotFoundException or a null activity gives false.
 */
package com.lanrato.riversdk.twitter;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Whether the Twitter (X) app is installed on the device.
 */
public class TwitterInstallChecker {

    private static final String TWITTER_PACKAGE = "com.twitter.android";

    public static boolean isInstalled(Activity activity) {
        if (activity == null) {
            return false;
        }
        try {
            activity.getPackageManager().getPackageInfo(TWITTER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
