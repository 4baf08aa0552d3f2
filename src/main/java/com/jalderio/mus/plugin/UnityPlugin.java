/*
 * Static helpers that act on UnityPlayer.currentActivity. They read device state (network type,
 * signal, battery, memory, app version, package name, a hashed device ID), store strings in the
 * "mgame" preferences and use the clipboard. They also share text or images, install an APK,
 * change screen brightness and open notification settings. The methods that send SDK_37 codes do
 * no work themselves: each puts one code, plus an optional payload in obj, into a Message and
 * sends it to sdkHandler, so sdkHandler must be assigned before any of them runs. The static
 * fields clipboard, PackageName and totalMemory are filled on first use and reused by later calls.
 * Some work (clipboard copy, restart, brightness, SDK login and init) is posted with
 * runOnUiThread, so those calls return before it happens.
 */
package com.jalderio.mus.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.FileProvider;

import com.jalderio.mus.util.BatteryReceiver;
import com.jalderio.mus.util.ChangeBrightness;
import com.jalderio.mus.util.GsmSignalStrListener;
import com.jalderio.mus.util.Logger;
import com.jalderio.mus.util.NotificationHelper;
import com.jalderio.mus.util.ToastUtil;
import com.jalderio.mus.util.WifiSignalStrUtil;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@SuppressWarnings("deprecation")
public class UnityPlugin {
    // SDK
    public static final int SDK_37_LOGIN = 20000;
    /**
     * Message.what codes. Each sending method below puts exactly one of these into its Message,
     * and whatever handles sdkHandler's messages can tell the requests apart only by these values,
     * so changing a number here means changing it on the receiving side too.
     */
    public static final int SDK_37_LOGOUT = 20001;
    public static final int SDK_37_CHANGEACCOUND = 20002;
    public static final int SDK_37_CREATEROLE = 20003;
    public static final int SDK_37_SUBMITDATA = 20004;
    public static final int SDK_37_UPGRADEROLEINFO = 20007;
    public static final int SDK_37_INIT = 20006;
    public static final int SDK_37_Charge = 20008;
    public static final int SDK_37_QQVIP = 20010;
    public static final int SDK_37_SHARETOWX = 20009;
    public static final int SDK_37_PERSONAL = 20011;
    public static final int SDK_37_RADIO_OPEN = 20020;
    public static final int SDK_37_RADIO_STOP = 20021;
    public static final int SDK_37_RADIO_VOLUME_OPEN = 20022;
    public static final int SDK_37_RADIO_VOLUME = 20023;
    public static final int SDK_37_WEB_DIALOG = 20030;
    /**
     * Assigned outside this class. Every sending method dereferences it without a null check, so
     * calling one before assignment throws NullPointerException; messages are handled on the
     * thread of the Looper the handler was built with.
     */
    public static Handler sdkHandler;

    /**
     * Writes into the app-private preferences file "mgame" (mode 0 is MODE_PRIVATE); commit()
     * writes synchronously on the calling thread. Any exception, for example when there is no
     * current activity, is swallowed, so a failed save is silent and a later GetShareValue returns
     * "".
     */
    public static void SaveShareValue(String key, String value) {
        try {
            SharedPreferences sharedPreferences = UnityPlayer.currentActivity.getSharedPreferences("mgame", 0); //存在Data文件夹下
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();//获取编辑器
            sharedPreferencesEditor.putString(key, value);
            sharedPreferencesEditor.commit();//提交修改
        } catch (Exception e) {
        }
    }

    /**
     * Returns "" both for a key that was never saved and on any failure, so a caller cannot tell a
     * missing key from a stored empty string; FirstStartRequireAndroidNotificationPermission
     * relies on the "" result for a first launch.
     */
    public static String GetShareValue(String key) {
        try {
            SharedPreferences sharedPreferences = UnityPlayer.currentActivity.getSharedPreferences("mgame", 0);
            String value = sharedPreferences.getString(key, "");
            return value;
        } catch (Exception e) {
        }
        return "";

    }

    /**
     * Set by CopyTextToClipboard, or by the first GetTextFromClipboard call if no copy has run yet.
     */
    public static ClipboardManager clipboard;
    /**
     * The copy happens later on the UI thread, so this returns before the clipboard changes and a
     * GetTextFromClipboard called straight after may still see the old clip. The runnable also
     * stores the manager in the shared clipboard field.
     */
    public static void CopyTextToClipboard(final String text) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("data", text);
                // 将ClipData内容放到系统剪贴板里。
                clipboard.setPrimaryClip(mClipData);

            }
        });


    }
    /**
     * Returns null when the clipboard is empty, the clip is not plain text, or reading fails.
     * Only the first clip item is read.
     */
    public static String GetTextFromClipboard(){
        try {
            // Fetches the service once; later calls, including ones after a copy, reuse the cached
            // manager.
            if (clipboard == null) {
                clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            }
            if (clipboard != null && clipboard.hasPrimaryClip()) {
                if (clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    String text = item.getText().toString();
                    return text;
                }
            }
        } catch (Exception e) {
        }
        return null;

    }

    /**
     * Opens the asset and closes it at once, just to test that it exists; an IOException such as
     * FileNotFoundException maps to false, while a missing activity would throw out of this
     * method.
     */
    public static boolean CheckAssetFileExit(String path) {
        try {
            UnityPlayer.currentActivity.getAssets().open(path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the asset urlConfig.txt from the APK; the buffer is sized from available(), and the
     * bytes are decoded with the platform default charset. Returns null when the asset cannot be
     * opened or read.
     */
    public static String GetUrlConfig() {
        InputStream is;
        try {
            is = UnityPlayer.currentActivity.getAssets().open("urlConfig.txt");
            int size = is.available();
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer);
        } catch (IOException e) {
            // 返回空信息
            return null;
        }
    }

    /**
     * Concatenates the asset's lines with the line breaks dropped, so a file holding "a" and "b"
     * on two lines yields "ab". Returns "" when the asset cannot be read, after printing the stack
     * trace.
     */
    private static String getAssetsString(String fileName) {
        AssetManager am = UnityPlayer.currentActivity.getAssets();
        StringBuilder result = new StringBuilder();
        try {
            InputStream is = am.open(fileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return result.toString();
    }

    public static int GetCameraNum() {
        return Camera.getNumberOfCameras();
    }

    /**
     * First requires the CAMERA permission to be granted (0 is PackageManager.PERMISSION_GRANTED).
     * Then it really opens the default camera and writes its parameters back, because a camera
     * held by another app or blocked by the system makes open or setParameters throw, which turns
     * into false.
     */
    public static boolean IsCameraCanUse() {
        boolean canUse = true;
        int permissionAvaible = UnityPlayer.currentActivity.getPackageManager().checkPermission(Manifest.permission.CAMERA, GetPackageName());
        if(permissionAvaible == 0) {
            Camera mCamera = null;
            try {
                mCamera = Camera.open();
                Camera.Parameters mParameters = mCamera.getParameters();
                mCamera.setParameters(mParameters);
            } catch (Exception e) {
                canUse = false;
            }
            // Releases the camera whenever open succeeded, even if setParameters threw, so the
            // probe does not keep the device locked for the app's own later use.
            if (mCamera != null){
                mCamera.release();
                mCamera = null;
            }
        } else {
            canUse = false;
        }
        return canUse;
    }

    /**
     * permissionName must be a full permission string such as Manifest.permission.CAMERA; true
     * only when the package manager reports it as granted to this package.
     */
    public static boolean IsHasSomePermission(String permissionName) {
        int permissionAvaible = UnityPlayer.currentActivity.getPackageManager().checkPermission(permissionName, GetPackageName());
        if(permissionAvaible == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Expects five fields joined by "____": chooser title, subject, text, image path, extra.
     * Trailing empty fields are kept, so an empty last field is read as "". Fewer than five
     * fields still makes the index lookups throw.
     */
    public static void shareMsg(String param1) {
        String[] temp = param1.split("____", -1);
        String activityTitle = temp[0];
        String msgTitle = temp[1];
        String msgText = temp[2];
        String imgPath = temp[3];
        String sharedExtra = temp[4];

        Intent intent = new Intent(Intent.ACTION_SEND);
        // An empty image field sends a plain-text share.
        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain"); // 纯文本
        } else {
            File f = new File(imgPath);
            // When a path is given but no regular file exists there, neither a type nor a stream
            // is set, and the intent carries only the text extras.
            if (f != null && f.exists() && f.isFile()) {
                intent.setType("image/*");
                // Other apps get the file through the app's FileProvider, not a file:// Uri.
                Uri u = FileProvider.getUriForFile(UnityPlayer.currentActivity, GetPackageName() + ".fileprovider", f);
                // The receiving app can open the content Uri only with this read grant.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        // Custom extra key that the standard share targets do not read; it carries the fifth
        // field.
        intent.putExtra("Kdescription", sharedExtra);
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser lets the user pick the target app and shows activityTitle as its heading.
        UnityPlayer.currentActivity.startActivity(Intent.createChooser(intent, activityTitle));
    }

    /**
     * On the UI thread it starts a helper thread and then finishes the current activity. The
     * helper thread fetches the launcher intent for this package, starts it with CLEAR_TOP, and
     * then kills the whole process. The start request reaches the system before the kill, which is
     * why the app comes back up in a fresh process.
     */
    public static void RestartApplication() {
        Logger.d("RestartApplication");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Thread RestartThread = new Thread() {
                    @Override
                    public void run() {
                        String packageName = GetPackageName();
                        Intent intent =
                                UnityPlayer.currentActivity.getBaseContext().getPackageManager().getLaunchIntentForPackage(packageName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        UnityPlayer.currentActivity.startActivity(intent);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                };
                RestartThread.start();
                UnityPlayer.currentActivity.finish();


            }
        });

    }


    /**
     * Looks the class up by name at run time, so the plugin builds and runs without that library.
     * If the class or method is absent, the exception is caught and printed, and nothing else
     * happens. When present, it calls getInstance() and then performFeature("bbs") on the returned
     * object.
     */
    public static void SDKOpenYingyongbaoBBS() {
        UnityPlayer.currentActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Class<?> clazz = Class.forName("com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi");
                            Method getInstance = clazz.getMethod("getInstance");
                            Object ysdkApi = getInstance.invoke(null);
                            Method performFeature = ysdkApi.getClass().getMethod("performFeature", String.class);
                            performFeature.invoke(ysdkApi, "bbs");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }
    public static void InitGeTuiSDK(){
        Logger.d("android  InitGeTuiSDK");

    }

    public static void registerXGPush() {
        Logger.d("---------------------registerXGPush----------------------------");


    }

    public static String GetPhoneMsg() {
        // Brand and model joined by an underscore, with spaces inside the model kept as they are.
        return android.os.Build.BRAND + "_" + android.os.Build.MODEL;
    }

    public static void ShowToast(String pMsg) {
        ToastUtil.ShowToast(pMsg);
    }

    /**
     * Hands the APK to the system installer through a content Uri with the authority
     * "<package>.fileprovider". The file must lie under a path configured for that provider,
     * otherwise getUriForFile throws IllegalArgumentException. The read grant lets the installer
     * open the Uri.
     */
    public static void InstallApk(String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(UnityPlayer.currentActivity, GetPackageName() + ".fileprovider", new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * Returns the manifest versionName, or null when there is no current activity or the package
     * lookup fails.
     */
    public static String GetVersion() {
        if (UnityPlayer.currentActivity == null) {
            return null;
        }
        PackageManager manager = UnityPlayer.currentActivity.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {

            return null;
        }
    }

    /**
     * Maps the active network to "NONE", "WIFI", "_2G", "_3G" or "_4G". Mobile subtypes not listed
     * in the 2G or 3G groups, such as LTE, fall to "_4G", and so does any active network that is
     * neither Wi-Fi nor mobile (for example Ethernet). Returns null only when there is no current
     * activity.
     */
    public static String GetCurrentNetType() {
        String result = null;
        if (UnityPlayer.currentActivity == null) {
            return null;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            result = "NONE";
        } else {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                result = "WIFI";
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                int subType = activeNetInfo.getSubtype();
                if (subType == TelephonyManager.NETWORK_TYPE_GPRS || subType == TelephonyManager.NETWORK_TYPE_EDGE || subType == TelephonyManager.NETWORK_TYPE_CDMA
                        || subType == TelephonyManager.NETWORK_TYPE_1xRTT) {
                    result = "_2G";
                } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS || subType == TelephonyManager.NETWORK_TYPE_HSDPA ||
                        subType == TelephonyManager.NETWORK_TYPE_EVDO_A || subType == TelephonyManager.NETWORK_TYPE_EVDO_0 ||
                        subType == TelephonyManager.NETWORK_TYPE_EVDO_B || subType == TelephonyManager.NETWORK_TYPE_HSPA ||
                        subType == TelephonyManager.NETWORK_TYPE_HSUPA || subType == TelephonyManager.NETWORK_TYPE_HSPAP) {
                    result = "_3G";
                } else {
                    result = "_4G";
                }
            } else {
                result = "_4G";
            }
        }
        return result;
    }

    public static int GetCurBattery() {
        // Returns whatever value BatteryReceiver last stored in curBattery.
        return BatteryReceiver.curBattery;
    }

    /**
     * Returns a level for the current network. On mobile it treats
     * GsmSignalStrListener.CurSiganlStr as a 0 to 100 percentage and scales it to 0 to 6,
     * truncating: 75 gives 0.75 * 6 = 4.5, which becomes 4. On Wi-Fi it defers to
     * WifiSignalStrUtil. For "NONE" it stays 0.
     */
    public static int GetSignalStr() {
        int result = 0;
        String netType = GetCurrentNetType();
        if (netType.equals("_2G") || netType.equals("_3G") || netType.equals("_4G")) {
            float curSignalStarPre = (float) GsmSignalStrListener.CurSiganlStr / 100;
            result = (int) (curSignalStarPre * 6);
        } else if (netType.equals("WIFI")) {
            result = WifiSignalStrUtil.GetWifiSignalStr();
        }
        return result;
    }

    /**
     * Uses the passed Context rather than currentActivity. The result is the label shown in the
     * launcher, or "" when this package's info cannot be found.
     */
    public static String GetAppname(Context context) {
        String appName = "";
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        try {
            ApplicationInfo packageInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            appName = (String) packageManager.getApplicationLabel(packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    public static void StartInput(final String pContent) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }


    public static String GetIMEI() {
        return "";
    }

    public static String GetTransmission() {
        return "";
    }

    /**
     * Shows the prompt at most once per install. The flag is saved after the first check whether
     * or not the dialog appeared or the user accepted, so later launches skip the check even if
     * notifications are still off. Clearing the app's data resets the flag.
     */
    public static void FirstStartRequireAndroidNotificationPermission(String PermissionTitle, String PermissionContext) {
        Logger.d("开游戏请求通知权限", false);

        String hasshow = GetShareValue("hasshowNotificationPermissionWin");
        if (hasshow == null || hasshow == "") {
            Logger.d("第一次开游戏请求通知权限", false);
            if (!isNotificationPermissionOpen()) {
                Logger.d("通知权限未开启", false);
                RequireAndroidNotificationPermissionAlert(PermissionTitle, PermissionContext);
            }
            // Written even when notifications were already enabled, so the check runs on the first
            // call only.
            SaveShareValue("hasshowNotificationPermissionWin", "hashow");
        }
    }

    /**
     * Builds and shows the dialog directly on the calling thread, so callers must be on a thread
     * with a Looper, normally the UI thread. Cancel only dismisses it; Confirm dismisses it and
     * then opens the app's notification settings.
     */
    public static void RequireAndroidNotificationPermissionAlert(String PermissionTitle, String PermissionContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity).setCancelable(true);
        builder.setTitle(PermissionTitle).setMessage(PermissionContext)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        RequireAndroidNotificationPermission();
                    }
                })
                .create()
                .show();
    }

    /**
     * Opens this app's notification settings screen. On Android O and later the package goes in
     * the standard EXTRA_APP_PACKAGE. Older versions get the "app_package" and "app_uid" extras,
     * which older settings apps read instead. Failures such as a missing settings activity are
     * caught and only printed.
     */
    public static void RequireAndroidNotificationPermission() {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, UnityPlayer.currentActivity.getPackageName());
                UnityPlayer.currentActivity.startActivity(intent);
            } else {
                intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", UnityPlayer.currentActivity.getPackageName());
                intent.putExtra("app_uid", UnityPlayer.currentActivity.getApplicationInfo().uid);
                UnityPlayer.currentActivity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("pushPermissionDialog Fail");
        }
    }

    /**
     * Reflects the user's app-level notification switch; areNotificationsEnabled needs API 24 or
     * later.
     */
    public static boolean isNotificationPermissionOpen() {

        NotificationManager notificationManager = (NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager.areNotificationsEnabled();
    }


    /**
     * pMsg holds at least two fields joined by "____", and only the first two are passed on; an
     * empty second field is passed as "". Fewer than two fields throws.
     */
    public static void ShowNotification(String pMsg) {
        String[] temp = pMsg.split("____", -1);
        NotificationHelper.SendNotification(UnityPlayer.currentActivity, temp[0], temp[1]);
    }

    /**
     * Reads the first line of /proc/meminfo, such as "MemTotal: 4000000 kB", strips every
     * non-digit to get 4000000, and converts kilobytes to bytes. Returns 0 when the file cannot be
     * read.
     */
    public static long GetSubMemoryLine() {
        long memory_line = 0;
        FileReader fr = null;

        try {
            fr = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(fr, 2048);
            String str1 = localBufferedReader.readLine();
            str1 = str1.substring(str1.indexOf("MemTotal:")); //读取meminfo第一行，系统总内存大小

            localBufferedReader.close();
            // The long literal 1024l makes the multiplication long; in int, 4000000 * 1024 =
            // 4,096,000,000 would overflow.
            memory_line = Integer.parseInt(str1.replaceAll("\\D+", "")) * 1024l;


            String psw = "---GetSubMemoryLine:"+ memory_line;
            Logger.d(psw);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return memory_line;
    }

    /**
     * Total RAM in bytes, cached across calls; 0 means it has not been read yet, so a failed read
     * is retried on the next call.
     */
    static long totalMemory = 0;
    /**
     * Used memory is the total minus what the system reports as available, both in bytes:
     * 4,096,000,000 - 1,500,000,000 gives 2,596,000,000. If /proc/meminfo could not be read, the
     * total stays 0 and the result is negative.
     */
    public static long GetCurUseMemorySize() {
        if (totalMemory == 0) {
            totalMemory = GetSubMemoryLine();
        }
        long AvailMemorySize = 0;

        ActivityManager mActivityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(mi);
        AvailMemorySize = mi.availMem ;
        String psw = "手机总内存：" + totalMemory + "  当前可用内存：" + AvailMemorySize;
        Logger.d(psw);
        return totalMemory - AvailMemorySize;
    }

    /**
     * Caches the package name in PackageName on first success and returns the cached value
     * afterwards without touching the activity. When there is no activity the exception is
     * swallowed and "" is returned, which shareMsg and InstallApk would then use in the
     * FileProvider authority.
     */
    public static String GetPackageName() {
        String pkName= "";
        try {
            if (PackageName == null || PackageName == "") {
               pkName = UnityPlayer.currentActivity.getPackageName();
                Logger.d("pkName:"+ pkName);
                PackageName = pkName;
            }
            return PackageName;
        } catch (Exception localException) {

        }

        return pkName;
    }

    /**
     * Public and mutable: a value assigned here is returned by GetPackageName and used for the
     * permission checks and the ".fileprovider" authority.
     */
    public static String PackageName;

    /**
     * Builds "35" followed by 13 digits, each the length of a Build string mod 10 (a BRAND of 6
     * characters adds 6, one of 12 adds 2). It appends Settings.Secure.ANDROID_ID and returns the
     * MD5 of that text as 32 uppercase hex characters. The result changes if the ANDROID_ID
     * changes, for example after a factory reset.
     */
    public static String GetAndroidID() {


        TelephonyManager TelephonyMgr = (TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String m_szDevIDShort = "35" +
                Build.BOARD.length()%10 +
                Build.BRAND.length()%10 +
                Build.CPU_ABI.length()%10 +
                Build.DEVICE.length()%10 +
                Build.DISPLAY.length()%10 +
                Build.HOST.length()%10 +
                Build.ID.length()%10 +
                Build.MANUFACTURER.length()%10 +
                Build.MODEL.length()%10 +
                Build.PRODUCT.length()%10 +
                Build.TAGS.length()%10 +
                Build.TYPE.length()%10 +
                Build.USER.length()%10 ; //13 数字
        String m_szAndroidID = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(),Settings.Secure.ANDROID_ID);
        String m_szLongID = "";
        m_szLongID = m_szDevIDShort + m_szAndroidID;
        // compute md5

        MessageDigest m= null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The text is ASCII digits plus the ID, so the character count used as the byte length
        // matches the bytes from getBytes().
        m.update(m_szLongID.getBytes(),0,m_szLongID.length());
        // get md5 bytes
        byte p_md5Data[] = m.digest();
        // create a hex string
        String m_szUniqueID = new String();
        for (int i=0;i<p_md5Data.length;i++) {
            // if it is a single digit, make sure it have 0 in front (proper padding)
            int b =  (0xFF & p_md5Data[i]);
            if (b <= 0xF) m_szUniqueID+="0";
            // add number to string
            m_szUniqueID+=Integer.toHexString(b);
        } // hex string to uppercase
        m_szUniqueID = m_szUniqueID.toUpperCase();

        return m_szUniqueID;
    }

    /**
     * 判断是否开启自动亮度调节
     */
    public static boolean isAutoBrightness() {
        boolean automicBrightness = false;
        final ContentResolver resolver = UnityPlayer.currentActivity.getContentResolver();
        try {
            // Returns false when the brightness-mode setting does not exist as well as when it is
            // manual.
            automicBrightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE) ==
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return automicBrightness;
    }



    /**
     * 获取屏幕的亮度
     */
    public static int getScreenBrightness() {
        int nowBrightnessValue = 0;
        ContentResolver resolver = UnityPlayer.currentActivity.getContentResolver();
        try {
            // Returns 0 if the setting cannot be read.
            nowBrightnessValue = android.provider.Settings.System.getInt(
                    resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowBrightnessValue;
    }

    /**
     * 设置亮度
     */
    public static void setBrightness(int brightness) {

        // Only hands the value to a ChangeBrightness runnable posted to the UI thread; this
        // returns before it runs.
        Logger.d("设置亮度"+brightness);
        //获取当前activity
        Activity activity = UnityPlayer.currentActivity;
        //新建一个改变亮度类
        ChangeBrightness changeBt = new ChangeBrightness();
        changeBt.brightness = brightness;
        activity.runOnUiThread(changeBt);


    }

    /**
     * 停止自动亮度调节
     */
    public static void stopAutoBrightness() {
        // Writes the system-wide setting, which needs the user-granted WRITE_SETTINGS permission;
        // without it putInt throws SecurityException, and nothing here catches it.
        Settings.System.putInt(UnityPlayer.currentActivity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * 开启亮度自动调节
     */
    public static void startAutoBrightness() {
        // Same permission rule as stopAutoBrightness; this turns automatic mode back on for the
        // whole device, not just this app.
        Settings.System.putInt(UnityPlayer.currentActivity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    /**
     * 保存亮度设置状态
     */
    public static void saveBrightness(int brightness) {
        // Stores the brightness system-wide under the standard "screen_brightness" key, unlike
        // setBrightness, which goes through ChangeBrightness; this needs WRITE_SETTINGS too.
        ContentResolver resolver = UnityPlayer.currentActivity.getContentResolver();
        Uri uri = android.provider.Settings.System
                .getUriFor("screen_brightness");
        android.provider.Settings.System.putInt(resolver, "screen_brightness",
                brightness);
        // Let the system know the value has changed
        resolver.notifyChange(uri, null);
    }


    public static void SDKLogin() {
        Logger.d("-------------------------SDKLogin-------------------------");
        // Unlike SDKLogout and most other senders, login posts its message from the UI thread; the
        // handler still processes it on its own Looper's thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = SDK_37_LOGIN;
                sdkHandler.sendMessage(msg);
            }
        });
    }

    public static void SDKLogout() {
        Logger.d("-------------------------SDKLogout-------------------------");
        // Sent from the caller's thread; the payload is empty, so the code alone identifies the
        // request.
        Message msg = new Message();
        msg.what = SDK_37_LOGOUT;
        sdkHandler.sendMessage(msg);
    }

    public static void SDKChagneAccound() {
        Logger.d("-------------------------SDKChagneAccound-------------------------");
        Message msg = new Message();
        msg.what = SDK_37_CHANGEACCOUND;
        sdkHandler.sendMessage(msg);
    }

    public static void SDKCreateRole(String msg) {
        Logger.d("-------------------------SDKChagneAccound-------------------------");
        Message obj = new Message();
        obj.what = SDK_37_CREATEROLE;
        // The role string is forwarded unparsed in obj; the receiver must cast it back to String.
        obj.obj = msg;
        sdkHandler.sendMessage(obj);
    }

    public static void SDKSubmitData(String msg) {
        Logger.d("-------------------------SDKSubmitData-------------------------");
        Message obj = new Message();
        obj.what = SDK_37_SUBMITDATA;
        // Payload is the caller's string as is; no format is checked here.
        obj.obj = msg;
        sdkHandler.sendMessage(obj);
    }

    public static void SDKUpgradeRoleinfo(String msg) {
        Logger.d("-------------------------SDKSubmitData-------------------------");
        Message obj = new Message();
        obj.what = SDK_37_UPGRADEROLEINFO;
        // Like SDKSubmitData, but with the SDK_37_UPGRADEROLEINFO code, so the receiver treats it
        // differently.
        obj.obj = msg;
        sdkHandler.sendMessage(obj);
    }

    public static void SDKInit() {

        Logger.d("-------------------------SDKInit-------------------------");
        // Posted from the UI thread like SDKLogin.
        UnityPlayer.currentActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = SDK_37_INIT;
                        sdkHandler.sendMessage(msg);

                    }
                });
    }

    public static void SDKCharge(String msg) {


        Logger.d("-------------------------SDKCharge-------------------------");

        Message obj = new Message();
        obj.what = SDK_37_Charge;
        // The charge string goes through unchanged in obj; any parsing happens on the receiving
        // side.
        obj.obj = msg;

        sdkHandler.sendMessage(obj);


    }


    public static void SDKOpenQQVip(String msg) {


        Logger.d("-------------------------SDKOpenQQVip-------------------------");

        Message obj = new Message();
        // String payload in obj, sent with SDK_37_QQVIP.
        obj.what = SDK_37_QQVIP;
        obj.obj = msg;

        sdkHandler.sendMessage(obj);


    }


    public static void SDKOpenPersonal() {

        Logger.d("-------------------------SDKOpenPersonal-------------------------");

        Message msg = new Message();
        // No payload; the code alone carries the request.
        msg.what = SDK_37_PERSONAL;
        sdkHandler.sendMessage(msg);

    }

    public static void SDKShareToWX(String msg) {
        Logger.d("-------------------------SDKShareToWX-------------------------");
        Message obj = new Message();
        obj.what = SDK_37_SHARETOWX;
        // Share data travels as the raw string in obj.
        obj.obj = msg;
        sdkHandler.sendMessage(obj);


    }

    public static void PlayRadio() {
        Logger.d("PlayRadio");
        // Radio messages carry no payload except the volume ones below.
        Message obj = new Message();
        obj.what = SDK_37_RADIO_OPEN;
        sdkHandler.sendMessage(obj);
    }

    public static void StopRadio() {
        Logger.d("StopRadio");

        Message obj = new Message();
        // Sent with SDK_37_RADIO_STOP and no payload.
        obj.what = SDK_37_RADIO_STOP;
        sdkHandler.sendMessage(obj);
    }

    public static void OpenRadioVolume(boolean msg) {
        Logger.d("OpenRadioVolume");
        Message obj = new Message();
        obj.what = SDK_37_RADIO_VOLUME_OPEN;
        // The boolean is autoboxed to Boolean in obj, so the receiver must cast to Boolean, not
        // String.
        obj.obj=msg;
        sdkHandler.sendMessage(obj);
    }

    public static void SetRadioVolume(int msg) {
        Logger.d("SetRadioVolume");
        Message obj = new Message();
        obj.what = SDK_37_RADIO_VOLUME;
        // The int is autoboxed to Integer in obj; the receiver must cast accordingly.
        obj.obj=msg;
        sdkHandler.sendMessage(obj);
    }



}
