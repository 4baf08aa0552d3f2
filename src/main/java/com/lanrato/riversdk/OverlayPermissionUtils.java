package com.lanrato.riversdk;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * The overlay ("display over other apps") permission that the float menu needs.
 */
public class OverlayPermissionUtils {

    private OverlayPermissionUtils() {
    }

    /**
     * Whether the package may draw over other apps. For this app it is Settings.canDrawOverlays;
     * for another package its app-op is read.
     */
    public static boolean hasPermission(Context context, String packageName) throws PackageManager.NameNotFoundException {
        if (packageName == null || packageName.equals(context.getPackageName())) {
            return Settings.canDrawOverlays(context);
        }
        int uid = context.getPackageManager().getApplicationInfo(packageName, 0).uid;
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, uid, packageName)
                == AppOpsManager.MODE_ALLOWED;
    }

    /** Opens the system page where the user grants the package the overlay permission. */
    public static void applyPermission(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
