/*
 * Collects facts about the running Android device and app as static helpers that return strings,
 * numbers or flags, reading Build fields, system services, Settings, sticky broadcasts, /proc and
 * /sys files, and hidden platform classes through reflection. Most readers catch their own
 * failures and return a fallback such as "-1", "unknown", "exception", "" or 0, while others, such
 * as the sensor, screen, SIM and memory readers, let exceptions reach the caller. getDeviceType
 * scores isTabletCharacteristic, isTablet and isLargeScreenLayout as votes, and isEmulator runs a
 * chain of checks that stops at the first hit. The shared state is the cached CPU core count and
 * the reused battery intent filter; getTimeZoneOffset builds its text through formatTimeZoneOffset
 * and appendPadded, and getOrientation and getBundleId depend on RiverSDKApplicationProxy already
 * holding a context.
 */
package com.lanrato.riversdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaDrm;
import android.os.Build;
import android.os.LocaleList;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.pm.PackageInfoCompat;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DisPlayUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 获取当前设备的信息
 * 
 */
public class DeviceInfo {
    private static final String TAG = "DevicesUtil";
    /**
     * Key of the int extra in the battery broadcast that holds the charge level; the level is
     * returned as the broadcast gives it, with no scaling.
     */
    private static final String BATTERY_LEVEL_EXTRA = "level";//电量字段
    /**
     * Shared filter reused by getBatteryLevel, which recreates it if it is null.
     */
    private static IntentFilter batteryFilter =
            new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

    /**
     * Cached result of getCpuCoreCount; 0 means not yet computed, and any positive value is
     * returned without rescanning.
     */
    private static int cpuCount = 0;

    // 默认Locale的国家
    public static final String getLocaleCountry() {
        return getLocale().getCountry();
    }

    // 默认Locale的语言
    public static final String getLocaleLanguage() {
        return getLocale().getLanguage();
    }

    /**
     * Registers a null receiver for the sticky battery broadcast, which hands back the last such
     * Intent without keeping a registration, and returns its level extra as text. The result is
     * "-1" when the extra is missing or when anything throws, including on a null Intent.
     */
    public static String getBatteryLevel(Context context) {
        String batteryLevel = "-1";
        try {
            if (batteryFilter == null) {
                batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            }
            Intent batteryStatus =
                    context.getApplicationContext().registerReceiver(null, batteryFilter);
            int level = batteryStatus.getIntExtra(BATTERY_LEVEL_EXTRA, -1);
            batteryLevel = String.valueOf(level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return batteryLevel;
    }
    /**
     * 获取设备型号
     * 
     * @return
     */
    public static String getModel() {
        Build bd = new Build();
        return bd.MODEL;
    }

    /**
     * 获取glEsVersion
     * 
     * @return
     */
    public static int getGlEsVersion(Context context) {
        try {
            final ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final ConfigurationInfo configurationInfo =
                    activityManager.getDeviceConfigurationInfo();
            // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the
            // lower 16, so 0x30002 means OpenGL ES 3.2; -1 means the lookup threw.
            return configurationInfo.reqGlEsVersion;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 获取系统的版本号
     * 
     * @return
     */
    public static final String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    // 系统Locale的国家
    public static final String getSystemCountry() {
        return getSystemLocale().getCountry();
    }

    // 系统Locale的语言
    public static final String getSystemLanguage() {
        return getSystemLocale().getLanguage();
    }

    /**
     * 获取WebView版本
     * 
     * @param context
     * @return
     */
    public static String getWebViewVersion(Context context) {
        String webviewVersion = "unknown";
        try {
            int sdk = Build.VERSION.SDK_INT;
            // From API 26 the platform reports the WebView package directly; older releases fall
            // back to parsing the default user agent.
            if (sdk >= 26) {
                webviewVersion = WebView.getCurrentWebViewPackage().versionName;
            } else {
                String defaultUserAgent = WebSettings.getDefaultUserAgent(context);
                if (defaultUserAgent != null) {
                    // Starts 7 characters after "Chrome" to skip "Chrome/" and ends one before
                    // "Mobile" to drop the space, so "... Chrome/83.0.4103.106 Mobile
                    // Safari/537.36" yields "83.0.4103.106". An agent without "Mobile" makes the
                    // end index negative, which throws and yields "exception".
                    webviewVersion = defaultUserAgent.substring(defaultUserAgent.indexOf("Chrome") + 7,
                            defaultUserAgent.indexOf("Mobile") - 1);
                }
            }
        } catch (Exception e) {
            webviewVersion = "exception";
        }
        return webviewVersion;
    }

    /**
     * 获取时区名
     *
     * @return
     */
    public static String getTimeZoneName() {
        // Passing false for daylight gives the standard-time name even while daylight saving is in
        // effect; the form, such as "GMT+08:00" or an abbreviation, depends on the default
        // locale's data.
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * 获取短位时区名
     *
     * @return
     */
    public static String getShortTimeZoneName() {
        String shortTimeZoneName = getTimeZoneName();
        // For a name like "GMT+08:00", dropping the last 3 characters gives "GMT+08". The leading
        // zero of the hour at index 4 is then removed, giving "GMT+8". Any other name, such as
        // "PST" or "GMT", is returned as it is.
        if (!shortTimeZoneName.matches("GMT[+-]\\d\\d:\\d\\d")) {
            return shortTimeZoneName;
        }
        shortTimeZoneName = shortTimeZoneName.substring(0, shortTimeZoneName.length() - 3);
        if (shortTimeZoneName.charAt(4) == '0') {
            char secondCont = shortTimeZoneName.charAt(5);
            shortTimeZoneName = shortTimeZoneName.substring(0, 4) + String.valueOf(secondCont);
        }
        return shortTimeZoneName;
    }

    /**
     * Runs four checks in turn and skips the rest once one reports an emulator: Build markers, the
     * CPU ABI from CpuUtil, a network operator named "android", and the absence of uncalibrated
     * gyroscope or magnetometer sensors.
     */
    public static boolean isEmulator(Context context) {
        boolean result = false;
        // Any single matching Build marker is enough for true.
        boolean isEmulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
        if (isEmulator) {
            result = true;
        }
        if (!result) {
            String cpuArchitecture = CpuUtil.getCpuAbi();
            // Only the exact string "x86" counts; every other ABI string passes on to the next
            // check.
            if (cpuArchitecture.equals("x86")) {
                result = true;
            }
        }
        if (!result) {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operatorName = null;
            if (telephonyManager != null) {
                operatorName = telephonyManager.getNetworkOperatorName();
            }
            // A missing telephony service or null name becomes "" so the comparison below cannot
            // throw.
            if (operatorName == null) {
                operatorName = "";
            }
            if (operatorName.toLowerCase().equals("android")) {
                result = true;
            }
        }
        if (!result) {
            SensorManager sensorManager =
                    (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor gyro = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED);
            Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
            // Lacking either of the two uncalibrated sensors is enough on its own to return true.
            result = (gyro == null) || (magnetic == null);
        }
        return result;
    }

    /**
     * 获取cpu核数
     * 
     * @return
     */
    public static int getCpuCoreCount() {
        // After the first positive computation the cached count is returned without touching the
        // file system.
        if (cpuCount > 0) {
            return cpuCount;
        }

        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    // Check if filename is "cpu", followed by one or more digits
                    if (Pattern.matches("cpu[0-9]+", name)) {
                        return true;
                    }
                    return false;
                }
            });
            // Return the number of cores (virtual CPU devices)

            if (files != null) {
                cpuCount = files.length;
            }
        }

        catch (Exception e) {

        }

        // When the directory cannot be listed or has no matching entries, falls back to the JVM's
        // processor count, clamped to at least 1, and caches that.
        if (cpuCount <= 0) {
            cpuCount = Runtime.getRuntime().availableProcessors();
            // CPU core at least 1
            cpuCount = Math.max(cpuCount, 1);
        }

        return cpuCount;
    }

    /**
     * 根据系统属性、屏幕尺寸和屏幕布局判断是手机还是平板
     * 
     * @param context
     * @return "Tablet" 或 "Phone"
     */
    public static String getDeviceType(Context context) {
        // Scores one point each for the build characteristic, a diagonal of at least 7 inches and
        // a large screen layout; two or more points give "Tablet". For example a 10-inch device
        // with a large layout but no tablet property scores 2. Exceptions are logged and leave
        // "Phone".
        String deviceType = "Phone";
        try {
            int currentValue = 0;
            // 判断是否是tablet
            if (isTabletCharacteristic()) {
                currentValue++;
            }
            // 判断屏幕尺寸
            if (isTablet(context)) {
                currentValue++;
            }
            // 判断屏幕布局尺寸
            if (isLargeScreenLayout(context)) {
                currentValue++;
            }
            String resultContent;
            if (currentValue >= 2) {
                // The chosen text only feeds the debug log below and does not change the returned
                // type.
                resultContent = "\u8bbe\u5907\u6ee1\u8db3\u4e24\u9879\u5e73\u677f\u6807\u51c6";
                deviceType = "Tablet";
            } else if (currentValue == 1) {
                resultContent = "\u8bbe\u5907\u7591\u4f3c\u5e73\u677f\u8bbe\u5907";
                deviceType = "Phone";
            } else {
                resultContent = "\u8bbe\u5907\u4e0d\u662f\u5e73\u677f\u8bbe\u5907";
                deviceType = "Phone";
            }
            LogHelper.d(TAG, "isPhoneOrPadV2 result:" + resultContent);
        } catch (Exception e) {
            LogHelper.e(TAG, "isPhoneOrPadV2 error:" + e.getMessage());
        }
        return deviceType;
    }

    /**
     * 判断是否是大屏设备
     * 
     * @param context
     * @return
     */
    public static boolean isLargeScreenLayout(Context context) {
        // 大多数平板设备都是大屏设备
        boolean isLargeScreenLayout = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        // The masked size values are ordered small, normal, large, xlarge, so both large and
        // xlarge layouts yield true.
        return isLargeScreenLayout;
    }

    public static boolean isUsbConnected(Context context) {
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("android.hardware.usb.action.USB_STATE");
        // A null receiver returns the last sticky USB_STATE broadcast without registering; when
        // none has been sent the Intent is null and the result is false.
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        if (batteryStatus != null) {
            return batteryStatus.getBooleanExtra("connected", false);
        } else {
            return false;
        }
    }

    /**
     * 计算用对角线的英寸
     * 
     * @param context
     * @return
     */
    public static double getScreenSizeInches(Context context) {
        // Divides pixel width and height by the per-axis physical dpi to get inches and returns
        // the diagonal by Pythagoras; 1080x1920 pixels at 420 dpi on both axes give 2.571 and
        // 4.571 inches, about 5.245 diagonal.
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // 屏幕宽度（像素）
        int width = displayMetrics.widthPixels;

        // 屏幕高度（像素）
        int height = displayMetrics.heightPixels;

        // 屏幕宽度（英寸）
        double x = width / displayMetrics.xdpi;

        // 屏幕高度（英寸）
        double y = height / displayMetrics.ydpi;
        // 对角线
        double diagonalLength = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        return diagonalLength;
    }

    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            // Returns "" only when the lookup throws; otherwise whatever the settings provider
            // holds is passed through.
            androidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    public static String getAvailableMemory(Context context) {
        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        // availMem is a byte count; its text form is left to ByteSizeFormatter.
        return ByteSizeFormatter.formatAvailableMemory(memoryInfo.availMem);
    }

    /**
     * 获取默认LocaleList中的首选Locale
     */
    public static final Locale getLocale() {
        // LocaleList.getDefault is the process's default list, which can differ from the system
        // list read by getSystemLocale; index 0 is the most preferred entry.
        LocaleList localeList = LocaleList.getDefault();
        return localeList.get(0);
    }

    public static final String getPlaceholder(Context context) {
        return "";
    }

    public static String getPlaceholderAlt(Context context) {
        return "";
    }

    /**
     * 获取设备的品牌
     * 
     * @return
     */
    public static String getBrand() {
        try {
            return Build.BRAND;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "unknown";
    }

    /**
     * 获取运营商名称
     * 
     * @param context
     * @return
     */
    public static String getNetworkOperatorName(Context context) {
        String operaterName = "";
        try {
            TelephonyManager telephonyManager;
            telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure, including a missing telephony service, leaves the result as "".
            operaterName = telephonyManager.getNetworkOperatorName();
        } catch (Exception e) {
        }
        return operaterName;
    }

    /****
     * Sim card exists or not
     * 
     * @param context
     * @return
     */
    public static boolean isSimReady(Context context) {
        TelephonyManager tm =
                (TelephonyManager) context.getApplicationContext().getSystemService(
                        Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts, so an absent, PIN-locked or still-loading SIM gives false.
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /****
     * 获取传感器个数
     * 
     * @param context
     */
    public static String getSensorSummary(Context context) {
        // Collects whichever of the default gyroscope, humidity, ambient temperature and gravity
        // sensors exist and returns the list's toString with double quotes removed, or "no_sensor"
        // when none exist.
        String result = "no_sensor";
        List<Sensor> sensors = new ArrayList<Sensor>();
        SensorManager sensorManager =
                (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // 陀螺仪
        Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (gyroscope != null) {
            sensors.add(gyroscope);
        } else {
            LogHelper.d("TAG", "gyroscope not found");
        }
        // 湿度
        Sensor humidity = sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
        if (humidity != null) {
            sensors.add(humidity);
        } else {
            LogHelper.d("TAG", "humidity not found");
        }
        // 温度
        Sensor temperature = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        if (temperature != null) {
            sensors.add(temperature);
        } else {
            LogHelper.d("TAG", "temperature not found");
        }
        // 重力
        Sensor gravity = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        // A missing gravity sensor is not logged, unlike the three sensors above.
        if (gravity != null) {
            sensors.add(gravity);
        }
        if (sensors.size() == 0) {
            LogHelper.d("TAG", "no sensor found");
        } else {
            result = sensors.toString();
            try {
                result = result.replaceAll("\"","");
            } catch (Exception e) {
                LogHelper.d("TAG","sensorStr replaceAll error:"+e.getMessage());
            } finally {
                // Returning from finally makes the method return the current result whether or not
                // replaceAll threw.
                return result;
            }
        }
        return result;
    }

    /**
     * Logs sensor callbacks: three axis values for gyroscope and gravity events, the single value
     * for humidity and temperature, and nothing for other sensor types.
     */
    private static class SensorListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            LogHelper.d("TAG", "onAccuracyChanged:" + sensor.getType() + "->" + accuracy);
        }

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            Sensor sensor = sensorEvent.sensor;
            if (sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                LogHelper.d("TAG", "gyroscope: X:" + sensorEvent.values[0] + " Y:"
                        + sensorEvent.values[1] + " Z:" + sensorEvent.values[2]);
            } else if (sensor.getType() == Sensor.TYPE_RELATIVE_HUMIDITY) {
                LogHelper.d("TAG", "humidity: " + sensorEvent.values[0]);
            } else if (sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE) {
                LogHelper.d("TAG", "temperature: " + sensorEvent.values[0]);
            } else if (sensor.getType() == Sensor.TYPE_GRAVITY) {
                LogHelper.d("TAG", "gravity: X:" + sensorEvent.values[0] + " Y:"
                        + sensorEvent.values[1] + " Z:" + sensorEvent.values[2]);
            }
        }
    }

    /**
     * 获取系统的Locale
     * 
     * @return
     */
    public static final Locale getSystemLocale() {
        // Resources.getSystem reflects the system configuration rather than the app's own
        // resources, so in-app locale changes do not affect it; index 0 is the preferred locale.
        LocaleList localeList = Resources.getSystem().getConfiguration().getLocales();
        return localeList.get(0);
    }

    /**
     * adb调试是否开启
     * 
     * @param context
     * @return
     */
    public static boolean isAdbEnabled(Context context) {
        // A missing setting reads as 0, which counts as disabled.
        return Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.ADB_ENABLED, 0) > 0;
    }

    /**
     * 获取GMS版本号
     * @return
     */
    public static String getGmsVersion(Context context){
        String gmsVersion = "exception";
        try{
            // Throws when the package is not installed, which leaves "exception".
            PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            String version = String.valueOf(PackageInfoCompat.getLongVersionCode(pInfo));
            // Splits the first six digits of the version code into pairs, so 203315028 becomes
            // "20.33.15"; a code with fewer than six digits throws and leaves "exception".
            String bigVersion = version.substring(0, 2);
            String middleVersion = version.substring(2, 4);
            String smallVersion = version.substring(4, 6);
            gmsVersion = bigVersion + "." + middleVersion + "." + smallVersion;
        }catch(Exception e){
            LogHelper.e(e.getMessage());
        }
        return gmsVersion;
    }

    /**
     * 获取电池容量mAh
     * @param context
     * @return
     */
    public static double getBatteryCapacity(Context context) {
        Object mPowerProfile = null;
        double batteryCapacity = 0;
        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";
        try {
            // Reflection to get battery capacity
            mPowerProfile = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class).newInstance(context);
            batteryCapacity = (double) Class.forName(POWER_PROFILE_CLASS)
                    .getMethod("getBatteryCapacity").invoke(mPowerProfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return batteryCapacity;
    }

    public static String getHttpAgent(Context context) {
        // The http.agent system property holds the runtime's default HTTP user agent; "unknown" is
        // returned when it is unset.
        String useragent = System.getProperty("http.agent");
        if (useragent != null) {
            return useragent;
        }

        return "unknown";
    }

    public static String getManufacturer() {
        try {
            String maker = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(maker)) {
                // Lowercased so callers see one casing whatever the build reports; an empty value
                // or a failing read gives "unknown".
                return maker.toLowerCase();
            }
        } catch (Throwable th) {}
        return "unknown";
    }

    public static String getDeviceUniqueId() {
        // Opens MediaDrm for the scheme given by this fixed UUID and reads its byte-array property
        // "deviceUniqueId", returned as Base64 without line breaks. If the scheme is unsupported
        // or any step throws, the literal string "null" is returned.
        final UUID uuid = new UUID(-1301668207276963122L, -6645017420763422227L);
        MediaDrm wvDrm = null;
        String deviceUniqueId = "null";
        try {
            wvDrm = new MediaDrm(uuid);
            final byte[] widevineId = wvDrm.getPropertyByteArray("deviceUniqueId");
            deviceUniqueId = Base64.encodeToString(widevineId, Base64.NO_WRAP);
        } catch (Exception e) {
            // ignore
        } finally {
            // MediaDrm.close exists from API 28 while older releases only offer release, so the
            // finally block picks by SDK level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (wvDrm != null) {
                    wvDrm.close();
                }
            } else {
                if (wvDrm != null) {
                    wvDrm.release();
                }
            }
        }
        return deviceUniqueId;
    }

    /**
     *
     * 功    能：获取时区偏移量信息<br>
     * @param includeGmt
     * @param includeMinuteSeparator
     * @param tzOffset
     * @return
     */
    public static String formatTimeZoneOffset(boolean includeGmt, boolean includeMinuteSeparator, int tzOffset) {
        // tzOffset is in milliseconds and is truncated to whole minutes, and the sign comes from
        // those minutes, so offsets under one minute either way print as "+". For 28800000 the
        // minutes are 480, giving "GMT+08:00" with both flags set or "+0800" with neither;
        // -12600000 gives "-03:30" with the separator but no prefix.
        long offsetMinutes = tzOffset / 60000;
        int sign = (offsetMinutes < 0L ? '-' : '+');
        offsetMinutes = Math.abs(offsetMinutes);
        // Capacity 9 fits the longest form, "GMT+08:00".
        StringBuilder builder = new StringBuilder(9);
        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append((char)sign);
        appendPadded(builder, 2, (int)(offsetMinutes / 60));
        if (includeMinuteSeparator) {
            builder.append(':');
        }
        appendPadded(builder, 2, (int)(offsetMinutes % 60));

        return builder.toString();
    }

    /**
     *
     * 功    能：填充时区偏移量信息<br>
     * @param builder
     * @param count
     * @param value
     */
    private static void appendPadded(StringBuilder builder, int count, int value) {
        // Left-pads value with zeros to count digits and appends wider numbers in full, so 5 gives
        // "05" and 123 gives "123".
        String string = Integer.toString(value);
        for (int i = count - string.length(); i > 0; i--) {
            builder.append('0');
        }
        builder.append(string);
    }

    /**
     * 功    能：获取总内存  <br>
     * @return
     */
    public static String getTotalMemory(Context context) {
        String str1 = "/proc/meminfo";
        String str2 = "";
        long memorySize = 0L;
        try {
            // The first line of /proc/meminfo has the form "MemTotal: 3809876 kB"; the second
            // whitespace-separated field is in kibibytes and is multiplied by 1024 to get bytes.
            // An IOException leaves 0 for the formatter.
            FileReader localFileReader = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            str2 = localBufferedReader.readLine();
            memorySize = Integer.parseInt(str2.split("\\s+")[1]) * 1024L;
            localBufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ByteSizeFormatter.formatTotalMemory(memorySize);
    }

    /**
     * 功    能：获取adb管理是否开启  <br>
     * @param context
     * @return 是否开启：true/false
     */
    public static boolean isAdbEnabledCheck(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 0) > 0;
    }

    /**
     * 功    能：获取系统属性  <br>
     * @param property
     * @return
     */
    public static String getSystemProperty(String property) {
        try {
            // SystemProperties is a hidden class, so its static get is invoked reflectively with a
            // null receiver; any failure yields "".
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, property);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 功    能：获取时区偏移量  <br>
     * @return
     */
    public static String getTimeZoneOffset() {
        // getRawOffset excludes daylight saving, so summer time does not change the result.
        return formatTimeZoneOffset(true, true, TimeZone.getDefault().getRawOffset());
    }

    /**
     * 功    能：获取开机时间  <br>
     * @return
     */
    public static String getBootTime() {
        // Wall-clock now minus the time since boot, deep sleep included, gives the boot moment, so
        // it moves if the clock is changed; it is formatted in the default time zone.
        long ut = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(new Date(ut));
    }

    public static String getPlatform() {
        return "android";
    }

    /**
     * Same diagonal calculation as getScreenSizeInches with a 7.0-inch cut-off; 1200x1920 pixels
     * at 224 dpi come to about 10.1 inches and count as a tablet.
     */
    public static boolean isTablet(Context context) {
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // 屏幕宽度（像素）
        int width = displayMetrics.widthPixels;

        // 屏幕高度（像素）
        int height = displayMetrics.heightPixels;

        // 屏幕宽度（英寸）
        double x = width / displayMetrics.xdpi;

        // 屏幕高度（英寸）
        double y = height / displayMetrics.ydpi;

        // 对角线
        double diagonalLength = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

        return diagonalLength >= 7.0 ? true : false;
    }

    /**
     * @param context activity对象
     * @param userAgent userAgent
     * @return 设备类型
     */
    @Deprecated
    public static String getDeviceTypeByUserAgent(Context context, String userAgent) {
        // The screen size is parsed before the user agent is examined, so an unparsable size
        // string throws even when an agent is given. When StringUtils.isEmpty reports the agent
        // empty, the WebView default agent is used.
        double screenPhysicSize = Double.parseDouble(DisPlayUtil.getScreenPhysicSize(context));
        String deviceType = getDeviceTypeFromUserAgent(
                StringUtils.isEmpty(userAgent) ? WebSettings.getDefaultUserAgent(context) : userAgent);
        return deviceType != null ? deviceType : getDeviceTypeFromSize(screenPhysicSize);
    }

    public static boolean isTabletCharacteristic() {
        String buildCharacter = getSystemProperty("ro.build.characteristics");
        // The whole property must equal "tablet" ignoring case; the "" returned by a failed lookup
        // gives false.
        return buildCharacter != null && buildCharacter.equalsIgnoreCase("tablet");
    }

    private static String getDeviceTypeFromUserAgent(String userAgent) {
        // Both tests are case-insensitive: only agents containing both "android" and "mobile" are
        // phones, and every other agent is "Tablet".
        if (userAgent.toLowerCase().contains("android")
                && userAgent.toLowerCase().contains("mobile")) {
            return "Phone";
        } else {
            return "Tablet";
        }

    }

    private static String getDeviceTypeFromSize(double screenSize) {
        if (screenSize >= 8.0)
            return "Phone";
        else
            return "Tablet";

    }

    /** The name the user gave the device (Settings), or the model when there is none. */
    public static String getDeviceName(Context context) {
        String name = null;
        if (context != null) {
            // Reads the Settings.Global key "device_name"; with a null context the lookup is
            // skipped and the model is used.
            name = Settings.Global.getString(context.getContentResolver(), "device_name");
        }
        return TextUtils.isEmpty(name) ? getModel() : name;
    }

    /** "landscape" or "portrait" for the app's current configuration; "" without a context. */
    public static String getOrientation() {
        Context context = RiverSDKApplicationProxy.getContext();
        if (context == null) {
            return "";
        }
        // Every value other than ORIENTATION_LANDSCAPE, including undefined, reports "portrait".
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "landscape" : "portrait";
    }

    /** The name of the process this code runs in; before Android P, from /proc/self/cmdline. */
    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return android.app.Application.getProcessName();
        }
        // /proc/self/cmdline holds NUL-terminated arguments; trim removes the trailing NULs
        // because NUL sorts below the space character.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/cmdline"))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (IOException e) {
            return "";
        }
    }

    /** The application id of the running app; "" before the SDK knows its context. */
    public static String getBundleId() {
        Context context = RiverSDKApplicationProxy.getContext();
        return context == null ? "" : context.getPackageName();
    }

    /** The build fingerprint of the system the device runs. */
    public static String getFingerprint(Context context) {
        return Build.FINGERPRINT;
    }
}
