/*
 * Static helpers for an Android SDK: epoch-millisecond strings and day counts, checks that a
 * context is a live Activity, app storage folders, the advertising ID and limit-tracking flag,
 * clipboard access, a repeated-click guard, a delayed process exit and an install referrer read
 * from a content provider. Many public methods only forward to a few core ones, so
 * isActivityAlive, isActivity and shouldShowWelcome all end in isActivityValid. The only shared
 * state is lastClickTime, which isDoubleClick reads and writes and resetClickGuard clears.
 * getCacheDirectory tries getExternalDirectory first and falls back to getInternalDirectory.
 */
package com.lanrato.riversdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.MutableContextWrapper;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GoogleAdvertisingApi;

import java.io.File;
import java.lang.reflect.Method;

public class TimeUtils2 {

    public static final String TAG = "CommonUtils";

    /**
     * 从某个时间到现在已经过了多少天
     *
     * @param x
     * @return
     */
    public static int daysSince(long x) {
        // Integer division by 86,400,000 ms per day truncates toward zero: a time 36 hours ago
        // gives 1, and a time in the future gives 0 or a negative count.
        return Long.valueOf((System.currentTimeMillis() - x) / 86400000).intValue();
    }

    /**
     * 获取当前系统时间
     *
     * @return
     */
    public static final String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Returns the same text as currentTimestamp: the current epoch milliseconds in decimal.
     */
    public static final String currentTimeString() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 判断是否开启限制追踪，用来开启或关闭和广告相关功能
     *
     * @param applicationContext 一定要用app context
     * @return
     */
    public static boolean isPlayTrackingEnabled(Context applicationContext) {
        Boolean isLAT = null;
        // The application context is always passed on, whatever context the caller gave.
        isLAT = GoogleAdvertisingApi.isPlayTrackingEnabled(applicationContext.getApplicationContext());

        if (isLAT == null) {
            return false; //无法判断时，默认不开启
        }
        return isLAT;
    }

    /**
     * 判断是否为有效的Activity
     *
     * @param currentContext
     * @return
     */
    public static boolean isActivityValid(Context currentContext) {
        if (currentContext == null) {
            return false;
        }

        Context context = currentContext;
        // Only one layer of MutableContextWrapper is unwrapped; any other wrapper, such as a
        // ContextThemeWrapper around an Activity, is not an Activity here and yields false.
        if (context instanceof MutableContextWrapper) {
            MutableContextWrapper wrapper = (MutableContextWrapper) context;
            context = wrapper.getBaseContext();
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // isValidActivity rejects a finishing or destroyed Activity and logs the reason.
            if (isValidActivity(activity)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 返回手机内置存储路径,不需要权限
     *
     * @param context 上下文对象
     * @param type    文件夹类型 如果为空则返回的缓存文件夹路径
     *                例如：{@link Environment#DIRECTORY_PICTURES Environment.DIRECTORY_PICTURES}等<br>
     * @return 路径 <br>
     * 有可能为null
     */
    public static File getInternalDirectory(Context context, String type) {
        File appCacheDir = null;
        // A null or empty type selects the app cache directory; otherwise a subfolder of the files
        // directory named by type is used.
        if (StringUtils.isEmpty(type)) {
            appCacheDir = context.getCacheDir();// /data/data/app_package_name/cache
        } else {
            appCacheDir = new File(context.getFilesDir(), type);// /data/data/app_package_name/files/type
        }
        if (!appCacheDir.exists()) {
            // A failed mkdirs is only logged and the File is still returned, so callers can't
            // assume the folder exists.
            if (!appCacheDir.mkdirs()) {
                LogHelper.e(TAG, "getInternalDirectory fail ,the reason is make directory fail !");
            }
        }
        return appCacheDir;
    }

    /**
     * 获取谷歌广告id
     *
     * @param context
     * @return
     */
    public static String getAdvertisingId(Context context) {
        // The class name lets getPlayAdIdSafely first check that the Play services advertising
        // client is on the classpath; the result is "" when it is absent or the lookup fails.
        String s = getPlayAdIdSafely(context, "com.google.android.gms.ads.identifier.AdvertisingIdClient");
        return s;
    }

    public static boolean isValidActivity(Activity activity) {
        if (activity == null) {
            LogHelper.e(TAG, "isValidActivity Activity is null!");
            return false;
        }

        // Both flags are logged with the Activity to show which one caused the rejection.
        if (activity.isFinishing() || activity.isDestroyed()) {
            LogHelper.e(TAG, "isValidActivity Activity is invalid. " + activity + " isFinishing-->" + activity.isFinishing() + " isDestroyed-->" + activity.isDestroyed());
            return false;
        }

        return true;
    }

    private static String getPlayAdIdSafely(Context context, String clsName) {
        try {
            // Class.forName throws ClassNotFoundException when the Play services class is absent,
            // which lands in the catch before GoogleAdvertisingApi is used.
            Class.forName(clsName);
            // getPlayAdId is found and called by reflection; any reflection failure, or an
            // exception thrown inside the call, ends in the catch and gives "".
            Method method = GoogleAdvertisingApi.class.getDeclaredMethod("getPlayAdId", Context.class);
            String result = (String) method.invoke(GoogleAdvertisingApi.class, context.getApplicationContext());
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getAdvertisingId services not available " + e.getMessage());
            return "";
        }
    }

    /**
     * 判断是否有某项权限
     *
     * @param context
     * @param permission Manifest.permission.CALL_PHONE 等，见PackageManager
     * @return true 有，false 没有
     */
    public static boolean hasPermission(Context context, String permission) {
        // Passes if the calling process of an ongoing IPC, or this app itself, holds the
        // permission.
        int checkPermission = context.checkCallingOrSelfPermission(permission);
        return checkPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 返回手机第一个外置存储路径,一般为外置sd卡,不需要权限
     *
     * @param context 上下文对象
     * @param type    文件夹类型 如果为空则返回的缓存文件夹路径
     *                例如：{@link Environment#DIRECTORY_PICTURES Environment.DIRECTORY_PICTURES}等<br>
     * @return 路径 <br>
     * 有可能为null
     */
    public static File getExternalDirectory(Context context, String type) {
        // Null comes back only when external storage is not mounted; otherwise a directory is
        // returned even if creating it failed.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdAppCacheDir = null;
            if (StringUtils.isEmpty(type)) {
                sdAppCacheDir = context.getExternalCacheDir();// /storage/sdcard0/android/data/app_package_name/cache
            } else {
                sdAppCacheDir = context.getExternalFilesDir(type);// /storage/sdcard0/android/data/app_package_name/files/type
            }
            // When the platform gives no external folder, the path is built by hand under the
            // storage root as Android/data/<package>/cache/<type>.
            if (sdAppCacheDir == null) {// 有些手机需要通过自定义目录
                sdAppCacheDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/cache/" + type);// /storage/sdcard0/Android/data/app_package_name/cache/type
            }
            if (!sdAppCacheDir.exists()) {// 判断文件夹是否存在
                if (!sdAppCacheDir.mkdirs()) {
                    LogHelper.e(TAG, "getExternalDirectory fail ,the reason is make directory fail !");
                }
            }
            return sdAppCacheDir;
        } else {
            LogHelper.e(TAG, "getExternalDirectory fail ,the reason is sdCard nonexistence or sdCard mount fail !");
        }
        return null;
    }

    public static void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // A second call on an Activity that is already finishing does nothing.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 获取缓存文件夹,如果有外置存储优先返回外置存储
     *
     * @param context 上下文对象
     * @param type    文件夹类型 可以为空，为空则直接返回app缓存文件夹 <br>
     *                例如：{@link Environment#DIRECTORY_PICTURES Environment.DIRECTORY_PICTURES}等<br>
     * @return 路径<br>
     * 有可能为null
     */
    public static File getCacheDirectory(Context context, String type) {
        // External storage is used first; internal storage is used only when getExternalDirectory
        // returns null because the media is not mounted.
        File appCacheDir = getExternalDirectory(context, type);
        if (appCacheDir == null) {
            appCacheDir = getInternalDirectory(context, type);
        }
        if (appCacheDir == null) {
            LogHelper.e(TAG, "getCacheDirectory fail ,the reason is mobile phone unknown exception !");
        } else {
            // The existence check is repeated because both helpers return a directory even after
            // mkdirs fails.
            if (!appCacheDir.exists()) {// 判断文件夹是否存在
                if (!appCacheDir.mkdirs()) {// 创建文件夹
                    LogHelper.e(TAG, "getCacheDirectory fail ,the reason is make directory fail !");
                }
            }
        }
        return appCacheDir;
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            // The dialog's context is unwrapped one level to find its Activity; a dialog on a
            // finishing or destroyed Activity is left alone, while one on any other base context
            // is dismissed.
            Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    dismissQuietly(dialog);
                }
            } else {
                dismissQuietly(dialog);
            }
        }
    }

    /**
     * 为了避免多次点击产生的快速回调
     */
    private static long lastClickTime = 0;
    /**
     * Two calls closer together than this count as a double click.
     */
    private static final int CLICK_INTERVAL_MS = 1000; //1秒

    public static boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        // 防止多次点击
        boolean isDoublecClick = (currentTime - lastClickTime) < CLICK_INTERVAL_MS;
        // The time is stored on every call, even a rejected one, so clicks every 900 ms keep being
        // rejected. Calls at 0 and 600 ms give true at 600, and a third call at 1700 gives false
        // because 1100 >= 1000.
        lastClickTime = currentTime;
        return isDoublecClick;
    }

    /**
     * Any exception thrown by dismiss is swallowed, so closing a dialog never throws to the
     * caller.
     */
    private static void dismissQuietly(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception ignore) {
        }
    }

    /**
     * 复制到剪切板
     * @param context
     * @param text    复制的内容
     */
    public static void copyToClipboard(final Context context, final String text) {
        // Null or empty text leaves the clipboard untouched; the clip label is fixed.
        if (StringUtils.isNotEmpty(text)) {
            ClipboardManager cmb = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("text label", text));
        }
    }

    public static String getUnusedString(final Context context) {
        return "";
    }

    public static void exitAppDelayed() {
        // The sleep runs on a TaskExecutor thread, so this call returns at once. Because the exit
        // sits in finally, the process ends after about 1.5 s even if the sleep is interrupted.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    System.exit(0);
                }
            }
        });
    }

    /**
     * 获取剪切板内容
     * @param context
     * @return none-null
     */
    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboard.getPrimaryClip();
        // Only the first clip item is read; a missing clip, missing item or item without text
        // gives "" instead of null.
        if (clipData != null && clipData.getItemCount() > 0) {
            ClipData.Item item = clipData.getItemAt(0);
            if (item != null && item.getText() != null) {
                return item.getText().toString();
            }
        }
        return "";
    }

    public static String getTimeStamp() {
        return currentTimestamp();
    }

    public static String getTimestamp() {
        return currentTimestamp();
    }

    public static String currentTimeStamp() {
        return currentTimestamp();
    }

    public static String getSystemTimeMillis() {
        return currentTimeString();
    }

    public static boolean isActivityAlive(Context context) {
        return isActivityValid(context);
    }

    public static boolean isActivity(Context context) {
        return isActivityValid(context);
    }

    public static boolean isValid(Activity activity) {
        return isValidActivity(activity);
    }

    /** Whether ad tracking may be used (see {@link #isPlayTrackingEnabled}). */
    public static boolean isEnabled(Context context) {
        // The null check comes first because isPlayTrackingEnabled dereferences the context.
        return context != null && isPlayTrackingEnabled(context);
    }

    public static boolean isFastClick() {
        return isDoubleClick();
    }

    /** Lets the next click through at once. */
    public static void resetClickGuard() {
        // With zero stored, the next isDoubleClick sees a gap equal to the whole current epoch
        // time and returns false.
        lastClickTime = 0;
    }

    /** A finished login ends the guard against repeated clicks. */
    public static void onLoginSuccess(Activity activity) {
        resetClickGuard();
    }

    /**
     * The welcome shows only for a context that isActivityValid accepts: a live Activity, possibly
     * inside one MutableContextWrapper.
     */
    public static boolean shouldShowWelcome(Context context) {
        return isActivityValid(context);
    }

    /**
     * The install referrer that the Huawei app market keeps for this package, read through its
     * content provider; "" when there is none.
     */
    public static String getInstallReferrer(Context context) {
        if (context == null) {
            return "";
        }
        Uri uri = Uri.parse("content://com.huawei.appmarket.commondata/item/5");
        // The package name is the only selection argument, and try-with-resources closes the
        // cursor on every path.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null,
                new String[]{context.getPackageName()}, null)) {
            // Only the first column of the first row is used. A null cursor, no rows or no columns
            // fall through to "", and a query exception is logged as a warning and also gives "".
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnCount() > 0) {
                String referrer = cursor.getString(0);
                return referrer == null ? "" : referrer;
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "getInstallReferrer failed: " + e.getMessage());
        }
        return "";
    }
}
