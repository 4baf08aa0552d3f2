package com.lanrato.riversdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.util.List;

/**
 * The apps installed on the device besides the system ones, as reported with the device
 * fingerprint.
 */
public class AppsInfo {
    private static volatile AppsInfo sInstance;

    public static AppsInfo getInstance() {
        if (sInstance == null) {
            synchronized (AppsInfo.class) {
                if (sInstance == null) {
                    sInstance = new AppsInfo();
                }
            }
        }
        return sInstance;
    }

    /** Package names of the user-installed apps, comma separated; "" without a context. */
    public String getApps() {
        Context context = RiverSDKApplicationProxy.getContext();
        if (context == null) {
            return "";
        }
        StringBuilder apps = new StringBuilder();
        try {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo info : packages) {
                if (info.applicationInfo != null
                        && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                if (apps.length() > 0) {
                    apps.append(',');
                }
                apps.append(info.packageName);
            }
        } catch (RuntimeException e) {
            // The package service is unreachable: report what was read.
        }
        return apps.toString();
    }
}
