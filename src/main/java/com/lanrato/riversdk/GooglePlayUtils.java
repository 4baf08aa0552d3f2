/*
 * Reads facts about the running app and other packages from PackageManager: metadata, version,
 * label, icon, installer, launcher activity, signing digests, and whether packages or intent
 * handlers exist. getPackageInfoCompat and getApplicationInfoCompat choose the flags-object
 * overloads on API 33 and later, and many lookups go through them. Signing digests come two ways:
 * from PackageManager signatures (getSignatures feeding getSignatureSha256, or getFingerprints
 * with fingerprintOf), or by verifying the installed APK file with apksig in getApkCertSha256.
 * isPackageInstalled falls back from PackageManager to probing the target's storage path and, off
 * the main thread, running stat through ShellExec. Failures are caught and mapped to values such
 * as null, "", "Unknown", "-1" or 0.
 */
package com.lanrato.riversdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import com.android.apksig.ApkVerifier;
import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GooglePlayUtils {

    public static final String TAG = "PackageUtil";
    private static final String MD5 = "MD5";
    private static final String SHA1 = "SHA1";
    private static final String SHA256 = "SHA256";
    /**
     * Upper-case hex digits indexed by a 4-bit value, used by toHex.
     */
    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    public static String getLibVersion(Context context) {
        // Returns a fixed string; context is not read.
        return "1.0.0";
    }

    private static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF makes the byte unsigned before shifting. For example, byte 0xC4
            // (signed -60) gives v=196, so 196>>>4=12 gives 'C' and 196&0x0F=4 gives '4',
            // producing "C4". Without the mask, >>> on -60 would give an out-of-range index.
            int v = bytes[i] & 0xFF;
            hexChars[i * 2] = HEX_CHARS[v >>> 4];
            hexChars[i * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static Object getApplicationMetaData(Context context, String key) {
        // Returns null for a null context, an empty key or an absent key, and the stored value for
        // a present key. It returns "" when the app has no metadata at all or its own package is
        // not found, so null and "" mark different misses.
        if (null == context || StringUtils.isEmpty(key)) {
            return null;
        }

        try {
            Context applicationContext = context.getApplicationContext();
            PackageManager packageManager = applicationContext.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData == null || metaData.isEmpty()) {
                return "";
            }

            if (metaData.containsKey(key)) {
                // Bundle.get returns the value in its stored type, e.g. an Integer for a numeric
                // meta-data entry.
                return metaData.get(key);
            }
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getApplicationMetaData error = ", e);
        }

        return "";
    }

    public static final String getLauncherActivityName(Context context) {
        Context applicationContext = context.getApplicationContext();
        final PackageManager packageManager = applicationContext.getPackageManager();
        String name = null;
        final String packageName = applicationContext.getPackageName();
        final Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Lists every launcher activity on the device, sorted by display label. The loop keeps the
        // last one that belongs to this app, or null if the app has none.
        final List<ResolveInfo> infos = packageManager.queryIntentActivities(launchIntent, 0);
        Collections.sort(infos, new ResolveInfo.DisplayNameComparator(packageManager));
        for (ResolveInfo resolveInfo : infos) {
            if (packageName.equals(resolveInfo.activityInfo.packageName)) {
                name = resolveInfo.activityInfo.name;
            }
        }
        return name;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionCode(Context context) {
        try {
            Context applicationContext = context.getApplicationContext();
            PackageInfo packageInfo = getPackageInfoCompat(applicationContext, applicationContext.getPackageName(), 0);

            // Returns versionCode, the int field, as text; failing to find the app's own package
            // returns "-1".
            return String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return String.valueOf(-1);
        }
    }

    public static String getVersionName(Context context) {
        try {
            Context applicationContext = context.getApplicationContext();
            PackageInfo packageInfo = getPackageInfoCompat(applicationContext, applicationContext.getPackageName(), 0);

            // String.valueOf turns a missing versionName into the text "null". A failed lookup
            // returns "-1", the same as getVersionCode.
            return String.valueOf(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return String.valueOf(-1);
        }
    }

    public static boolean isTwitterInstalled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // Asks which activities accept a plain-text ACTION_SEND share and returns true if any
            // belongs to a package whose name starts with the prefix below. No match or any
            // exception gives false.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

            if (resInfos != null && !resInfos.isEmpty()) {
                Iterator it = resInfos.iterator();
                while (it.hasNext()) {
                    ResolveInfo resInfo = (ResolveInfo) it.next();
                    String packageName = resInfo.activityInfo.packageName;
                    if (packageName.startsWith("com.twitter.android")) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return false;
        }

        // On API 31 and later the PackageManager lookup is skipped and only the path probe is
        // used. Below that, a NameNotFoundException from the lookup falls back to the same probe.
        if (Build.VERSION.SDK_INT >= 31) {
            return checkInstalledByPath(context, packageName);
        } else {
            try {
                getPackageInfoCompat(context, packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return checkInstalledByPath(context, packageName);
            }
        }
    }

    public static boolean isLaunchActivity(Activity activity) {

        // getLaunchIntentForPackage names the component the launcher starts; null means the app
        // has no launchable activity.
        Intent launchIntent = activity.getApplicationContext()
            .getPackageManager()
            .getLaunchIntentForPackage(activity.getPackageName());

        if (launchIntent == null) {
            return false;
        }

        ComponentName componentName = launchIntent.getComponent();

        // Compares the ComponentName texts, so package and class name must both match.
        return activity.getComponentName().toString()
            .equals(componentName.toString());

    }

    private static Signature[] getSignatures(Context context, String pkgName) {
        try {
            // Any failure returns null, which getSignatureSha256 and getFingerprints treat as no
            // signatures.
            PackageInfo packageInfo = getPackageInfoCompat(context, pkgName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            return signatures;
        } catch (Exception ex) {
        }
        return null;
    }

    public static String getInstallerPackageName(Context context) {
        PackageManager pm = context.getPackageManager();

        String initiatingPackageName = null;
        
        // Below API 30 the older installer query is used. From API 30, InstallSourceInfo gives the
        // installing package, and a lookup failure leaves it null.
        if (Build.VERSION. SDK_INT < Build.VERSION_CODES.R) {
            initiatingPackageName = pm.getInstallerPackageName(context.getPackageName());
        } else {
            try {
                InstallSourceInfo sourceInfo = pm.getInstallSourceInfo(context.getPackageName());
                initiatingPackageName = sourceInfo.getInstallingPackageName();
            } catch (PackageManager.NameNotFoundException e) {
            }

        }
        // A null installer is reported as "unknown".
        return null != initiatingPackageName ? initiatingPackageName : "unknown";
    }

    public static String getSignatureSha256(Context context) {
        Signature[] signatureList = getSignatures(context, context.getPackageName());
        // All signatures go into one SHA-256 digest in array order, so two signers give one hex
        // string over both, not two digests. No signatures or a digest failure gives "Unknown".
        if (signatureList != null && signatureList.length > 0) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                for (Signature signature : signatureList) {
                    md.update(signature.toByteArray());
                }
                return toHex(md.digest());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return "Unknown";
    }

    public static String getApkCertSha256(Context context) {
        try {
            // Verifies the installed APK file at sourceDir with apksig; an unverified APK logs
            // each error and returns "Unknown".
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            File apkFilePath = new File(applicationInfo.sourceDir);
            ApkVerifier.Builder apkVerifierBuilder = new ApkVerifier.Builder(apkFilePath);
            ApkVerifier apkVerifier = apkVerifierBuilder.build();
            ApkVerifier.Result result = apkVerifier.verify();
            if (!result.isVerified()) {//验证apk，若验证失败打印错误信息
                List<ApkVerifier.IssueWithParams> errors = result.getErrors();
                for (ApkVerifier.IssueWithParams error : errors) {
                    LogHelper.e(TAG,"APK is not verified，error message：" + error.toString());
                }
                return "Unknown";
            }
            MessageDigest md = MessageDigest.getInstance("SHA-256");

            // Schemes are tried v3, then v2, then v1, and only the first with signers is hashed.
            // Within that scheme, each X.509 signer certificate's encoded bytes go into one
            // SHA-256, and a null certificate is skipped. If all three lists are empty, or an
            // exception occurs, the result is "Unknown".
            if (!result.getV3SchemeSigners().isEmpty()) {
                for (ApkVerifier.Result.V3SchemeSignerInfo signerCert : result.getV3SchemeSigners()) {
                    Certificate toCertificate = signerCert.getCertificate();
                    if (toCertificate == null) {
                        continue;
                    }
                    if ("X.509".equals(toCertificate.getType())) {
                        md.update(signerCert.getCertificate().getEncoded());
                    }
                }
                return toHex(md.digest());
            }

            // Reached only when the APK has no v3 signers.
            if (!result.getV2SchemeSigners().isEmpty()) {
                for (ApkVerifier.Result.V2SchemeSignerInfo signerCert : result.getV2SchemeSigners()) {
                    Certificate toCertificate = signerCert.getCertificate();
                    if (toCertificate == null) {
                        continue;
                    }
                    if ("X.509".equals(toCertificate.getType())) {
                        md.update(signerCert.getCertificate().getEncoded());
                    }
                }
                return toHex(md.digest());
            }

            // Reached only when the APK has neither v3 nor v2 signers.
            if (!result.getV1SchemeSigners().isEmpty()) {
                for (ApkVerifier.Result.V1SchemeSignerInfo signerCert : result.getV1SchemeSigners()) {
                    Certificate toCertificate = signerCert.getCertificate();
                    if (toCertificate == null) {
                        continue;
                    }
                    if ("X.509".equals(toCertificate.getType())) {
                        md.update(signerCert.getCertificate().getEncoded());
                    }
                }
                return toHex(md.digest());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Unknown";
    }

    public static String getAppLabel(Context context) {
        final Context applicationContext = context.getApplicationContext();
        String appName = "";
        try {
            PackageInfo packageInfo = getPackageInfoCompat(applicationContext, applicationContext.getPackageName(), 0);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;

            int appLabelId = applicationInfo.labelRes;
            // A non-zero labelRes means the label is a string resource, resolved for the current
            // locale; otherwise the literal nonLocalizedLabel is used. Any failure, including a
            // missing label, leaves "".
            if (appLabelId != 0) {
                appName = applicationContext.getString(appLabelId);
            } else {
                appName = applicationInfo.nonLocalizedLabel.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

      return appName;
    }

    private static PackageInfo getPackageInfoCompat(Context context, String packageName,final int flags)
        throws PackageManager.NameNotFoundException {
        final PackageManager pm = context.getPackageManager();
        // API 33 added the PackageInfoFlags overload; older devices take int flags.
        // NameNotFoundException is passed on to the caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PackageManager.PackageInfoFlags pkgInfoFlags = PackageManager.PackageInfoFlags.of(flags);
            return pm.getPackageInfo(packageName, pkgInfoFlags);
        } else {
            return pm.getPackageInfo(packageName, flags);
        }
    }

    private static ApplicationInfo getApplicationInfoCompat(Context context, String packageName, final int flags)
        throws PackageManager.NameNotFoundException {
        final PackageManager pm = context.getPackageManager();

        // Same version split as getPackageInfoCompat, but returning ApplicationInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PackageManager.ApplicationInfoFlags appInfoFlags = PackageManager.ApplicationInfoFlags.of(flags);
            return pm.getApplicationInfo(packageName, appInfoFlags);
        } else {
            return pm.getApplicationInfo(packageName, flags);
        }
    }

    public static String getSignatureString(Context context) {
        try {
            final PackageInfo packageInfo = getPackageInfoCompat(context, context.getPackageName(), PackageManager.GET_SIGNATURES);
            final Signature[] signatures = packageInfo.signatures;
            // Returns the first signature in its hex character form, or "" when there is none or
            // any failure occurs.
            if (signatures != null && signatures.length > 0) {
                final Signature signature = signatures[0];
                return signature.toCharsString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getSignatureSha1Base64(Context context) {
        String signBase64 = "";
        try {
            final Context applicationContext = context.getApplicationContext();
            final PackageInfo packageInfo = getPackageInfoCompat(applicationContext, applicationContext.getPackageName(), PackageManager.GET_SIGNATURES);
            final Signature[] signatures = packageInfo.signatures;
            // Only the first signature is hashed, with SHA-1 under its JCA alias "SHA".
            // Base64.DEFAULT wraps lines and ends the text with a newline. Failures leave "".
            if (signatures.length > 0) {
                final Signature signature = signatures[0];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                signBase64 = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return signBase64;
    }

    public static int getAppIconRes(Context context) {
        try {
            final Context applicationContext = context.getApplicationContext();
            final ApplicationInfo applicationInfo = getApplicationInfoCompat(applicationContext, applicationContext.getPackageName(), 0);
            // icon is a drawable resource id; 0 is returned when the lookup fails.
            return applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getPlayStoreVersion(Context context) {
        try {
            // Returns the versionName of a fixed other package, or "" when it is not installed,
            // not visible or the lookup fails.
            return getPackageInfoCompat(context, "com.android.vending", 0).versionName;
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getGmsVersion(Context context) {
        try {
            // Same as getPlayStoreVersion, but for a different fixed package.
            return getPackageInfoCompat(context, "com.google.android.gms", 0).versionName;
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getMd5Fingerprint(Context context) {
        // Returns the first entry from getFingerprints with MD5, or "" when there are no
        // signatures.
        ArrayList<String> signatures = getFingerprints(context, MD5);
        if (null == signatures || signatures.isEmpty()) {
            return "";
        }

        return signatures.get(0);
    }

    public static String getSha1Fingerprint(Context context) {
        // Same as getMd5Fingerprint with the SHA1 name.
        ArrayList<String> signatures = getFingerprints(context, SHA1);
        if (null == signatures || signatures.isEmpty()) {
            return "";
        }

        return signatures.get(0);
    }

    public static String getSha256Fingerprint(Context context) {
        // Same as getMd5Fingerprint with the SHA256 name.
        ArrayList<String> signatures = getFingerprints(context, SHA256);
        if (null == signatures || signatures.isEmpty()) {
            return "";
        }

        return signatures.get(0);
    }

    public static ArrayList<String> getFingerprints(Context context, String digest) {
        ArrayList<String> result = new ArrayList<>();
        // Returns one fingerprint per signature, in signature order. A null argument, a missing
        // package name, no signatures or an exception gives an empty list rather than null.
        if (null == context || null == digest) {
            return result;
        }

        String packageName = context.getPackageName();
        if (packageName == null) {
            return result;
        }

        try {
            Signature[] signatures = getSignatures(context, packageName);
            if (signatures == null) {
                return result;
            }

            for (Signature signature : signatures) {
                String fingerprint = fingerprintOf(signature, digest);
                result.add(fingerprint);
            }
        } catch (Exception ex) {
        }

        return result;
    }

    private static String fingerprintOf(Signature sig, String hash) {
        byte[] sigBytes = sig.toByteArray();
        // If the algorithm name is not recognized, the result stays this marker.
        String sigMessage = "error!";
        try {
            byte[] digest = MessageDigest.getInstance(hash).digest(sigBytes);
            StringBuilder hexString = new StringBuilder();
            for (byte aByte : digest) {
                // OR-ing with 0x100 makes toHexString always give three digits, and substring(1,3)
                // keeps the last two. For example, 0x0A gives "10a", then "0a", then "0A". Bytes
                // are joined with colons, like 0A:1F, and the trailing colon is cut off below.
                hexString.append(Integer.toHexString(0xFF & aByte | 0x100).substring(1, 3).toUpperCase()).append(":");
            }
            // Cut off the last :
            sigMessage = hexString.substring(0, hexString.length() - 1);
        } catch (Exception ex) {
        }
        return sigMessage;
    }
    
    /**
     * @param context
     * @return 系统第一次安装应用的时间（毫秒）
     */
    public static String getFirstInstallTime(Context context) {
        try {
            // Returns firstInstallTime, in milliseconds since the epoch, as decimal text; any
            // failure gives "".
            PackageInfo packageInfo = getPackageInfoCompat(context, context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            long firstInstallTime = packageInfo.firstInstallTime;// 系统第一次安装应用的时间

            return String.valueOf(firstInstallTime);
        } catch (Exception e) {
            return "";
        }
    }

    
    /**
     * 计算签名的十六进制摘要
     * @param sig
     * @param hash
     * @return
     */
    private static String hexDigest(Signature sig, String hash) {
        byte[] sigBytes = sig.toByteArray();
        String sigMessage = "error!";

        try {
            MessageDigest digest = MessageDigest.getInstance(hash);
            // Uses the same per-byte conversion as fingerprintOf, but in lower case with no
            // separators, e.g. bytes 0A 1F give "0a1f". An unknown algorithm leaves "error!".
            byte[] sha1 = digest.digest(sigBytes);

            StringBuilder hexString = new StringBuilder();
            for (byte aByte : sha1) {
                hexString.append(Integer.toHexString(0xFF & aByte | 0x100)
                    // 0x100加上当前字节的16进制的值，这样就能确保转换后是3位的字符串
                    .substring(1, 3)// 对于不够3位的，在前面自动补0
                );// 对于超过3位的，只取后面2位，然后拼接成字符串
            }

            sigMessage = hexString.toString();
        } catch (Exception e) {
        }

        return sigMessage;
    }


    /**
     * 根据包名检查目标apk包是否已经安装，其原理为检查目标apk的本地目录是否存在。
     *
     * @param context
     * @param pkgName
     *
     * @return 目标app已安装，返回true，反之返回false;
     */
    private static boolean checkInstalledByPath(Context context, String pkgName) {
        try {
            // check by storage
            String storagePath = context.getExternalFilesDir("").getAbsolutePath()
                .replace(context.getPackageName(), pkgName);
            LogHelper.e(TAG, "checkInstalledByPath storage path:" + storagePath);
            File storageFile = new File(storagePath);
            if (storageFile.exists()) {
                return true;
            }

            // will block
            if (TaskExecutor.isMainThread()) {
                LogHelper.e(TAG, "checkInstalledByPath must be called in the background thread!");
            } else {
                // check by data
                String dataPath = context.getDataDir().getAbsolutePath()
                    .replace(context.getPackageName(), pkgName);
                boolean isExist = checkPathByCmd(dataPath);
                return isExist;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean checkPathByCmd(String path) {
        // blocked, call in background thread
        ShellExec.CommandResult result = ShellExec.exec("stat " + path, false);
        LogHelper.d(TAG, "checkPathByCmd commandResult:" + result);
        if (StringUtils.isEmpty(result.stdout) && StringUtils.isEmpty(result.stderr)) {
            // ShellExecutor not work
            return false;
        }

        if (result.stderr.contains("No such file or directory")
            || result.stdout.contains("No such file or directory")) {
            // target not found
            return false;
        }

        if (result.exitCode == 0 && (result.stdout.contains("Blocks")
            || result.stdout.contains("IO Blocks"))) {
            // stat success, installed
            return true;
        }

        if (result.stderr.contains("Permission denied")
            || result.stdout.contains("Permission denied")) {
            // permission denied, installed
            return true;
        }

        // unknown cmd result, regard false
        return false;
    }

    /**
     * 根据intent判断是否拥有此activity处理能力，其原理为检查目标apk的intent-filter。
     *
     * @param context
     * @param intent
     *
     * @return 目标intent有相应能力，返回true，反之返回false;
     */
    public static boolean hasActivityFor(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities whose filters include CATEGORY_DEFAULT. Each
        // match's package is logged, and any match returns true; no match or an exception gives
        // false.
        if (null == context || null == intent) {
            return false;
        }

        try {
            List<ResolveInfo> activities = context
                .getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            if (activities == null || activities.isEmpty()) {
                return false;
            } else {
                for (ResolveInfo activity : activities) {
                    LogHelper.d(TAG, "checkPkgByActivityIntent: pkgName = " + activity.activityInfo.packageName);
                }

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 根据intent判断是否拥有此广播接收者处理能力，其原理为检查目标apk的intent-filter。
     *
     * @param context
     * @param intent
     *
     * @return 目标intent有相应能力，返回true，反之返回false;
     */
    public static boolean hasReceiverFor(Context context, Intent intent) {
        // Same check for broadcast receivers, with no match flags. Each receiver is logged, and
        // any exception gives false.
        if (null == context || null == intent) {
            return false;
        }

        try {
            List<ResolveInfo> receivers = context
                .getPackageManager()
                .queryBroadcastReceivers(intent, 0);

            if (receivers == null || receivers.isEmpty()) {
                return false;
            } else {
                for (ResolveInfo receiver : receivers) {
                    LogHelper.d(TAG, "checkPkgByReceiverIntent: pkgName = " + receiver.resolvePackageName);
                }

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
