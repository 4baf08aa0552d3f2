/*
 * Computes a pixel distance that a Unity game can use to keep content clear of a screen notch or
 * cutout, choosing the method by device manufacturer. GetScreenAdapationHeight reads
 * Build.MANUFACTURER, maps it to an AndroidPhoneType, and hands off to one vendor helper. The
 * helpers probe vendor classes or system properties through reflection and fall back to
 * androidPScreenAdaptation, which reads DisplayCutout insets from the decor view of
 * UnityPlayer.currentActivity. SetAndroidPCutoutMode separately changes the window's cutout layout
 * mode. Every probe catches its own failures and returns 0 or false instead of throwing.
 */
package com.jalderio.mus.notchAdapt;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.jalderio.mus.util.Logger;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stateless holder of static helpers; the only shared state is the log tag and the constant keys
 * below.
 */
public class ScreenAdaptation {
    /**
     * Result of matching the manufacturer string; NONE means no keyword matched, and the
     * dispatcher sends NONE to the API 28 path.
     */
    public enum AndroidPhoneType
    {
        NONE,
        HuaWei,
        XiaoMi,
        OPPO,
        VIVO,
        ONEPLUS
    }
    private static String LogTag = "ScreenAdapation";
    /**
     * Key looked up in Settings.Secure by the HuaWei path with a default of 0; the value is only
     * logged and does not change the returned height.
     */
    public static final String DISPLAY_NOTCH_STATUS = "display_notch_status";
    /**
     * Flag passed to FtFeature.isFeatureSupport when probing the VIVO notch.
     */
    private static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;
    private static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;

    /**
     * Entry point; the result's meaning depends on the branch: the HuaWei path returns the second
     * element of the vendor notch size, while the ONEPLUS and default paths return the left safe
     * inset of the cutout.
     */
    public static int GetScreenAdapationHeight(Context curContext){
        Logger.d("curContext:" + curContext);
        String phoneModel = GetManufature();
        Logger.d("phoneModel:" + phoneModel);
        AndroidPhoneType type = GetAndroidPhoneType(phoneModel);
        switch (type){
            case HuaWei:
                return huaWeiScreenAdaptation(curContext);
            case XiaoMi:
                return xiaomiScreenAdaptation(curContext);
            case OPPO:
                return oppoScreenAdaptation(curContext);
            case VIVO:
                return vivoScreenAdaptation(curContext);
            case ONEPLUS:
                return androidPScreenAdaptation(curContext);
        }
        //其他机型按照Android9.0 的方式处理
        return androidPScreenAdaptation(curContext);
    }

    //获取当前手机类型
    private static AndroidPhoneType GetAndroidPhoneType(String phoneModel){
        AndroidPhoneType type = AndroidPhoneType.NONE;
        // Upper-casing makes the match case-insensitive, so "Huawei" and "HUAWEI" both give
        // HuaWei; the first keyword found wins, so the order of the checks decides any string
        // containing two keywords.
        String phoneUpperModel = phoneModel.toUpperCase();
        Logger.d("phoneUpperModel:" + phoneUpperModel);
        if (phoneUpperModel.contains("HUAWEI")) {
            type = AndroidPhoneType.HuaWei;
        }
        else if (phoneUpperModel.contains("XIAOMI"))
            type = AndroidPhoneType.XiaoMi;
        else if (phoneUpperModel.contains("OPPO"))
            type = AndroidPhoneType.OPPO;
        else if (phoneUpperModel.contains("VIVO"))
            type = AndroidPhoneType.VIVO;
        else if (phoneUpperModel.contains("ONEPLUS"))
            type = AndroidPhoneType.ONEPLUS;
        Logger.d("type:" + type);
        return type;
    }

    //获取机型
    private static String GetModel(){
        String model = android.os.Build.MODEL;
        Logger.d(model);
        return model;
    }

    //获取品牌
    private static String GetManufature(){
        String manufature = android.os.Build.MANUFACTURER;
        Logger.d(manufature);
        return manufature;
    }

    //获取华为摄像头安全距离
    private static int huaWeiScreenAdaptation(Context curContext){
        // The size lookup is only done when the vendor reports a notch; otherwise 0 is returned
        // without touching the notch utility again.
        if(hasNotchInScreen_huawei(curContext)){
            // Falls back to {0, 0} if reflection fails, so index 1 is always present when the call
            // succeeds.
            int[] notchSize = getNotchSize_huawei(curContext);
            int mIsNotchSwitchOpen = Settings.Secure.getInt(curContext.getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
            Logger.d(notchSize[0] + "|" + notchSize[1] + ",mIsNotchSwitchOpen:" + mIsNotchSwitchOpen);
            return notchSize[1];
        }else{
            Logger.d("不是刘海屏幕！");
            return 0;
        }
    }

    //判断华为是否刘海屏幕
    private static boolean hasNotchInScreen_huawei(Context context) {
        boolean curResult = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // Passing the Class as receiver works because the reflected method is static, and
            // Method.invoke ignores the receiver for static methods.
            Object obj = get.invoke(HwNotchSizeUtil);
            Log.e(LogTag,"000:" + obj.toString());
            if (obj != null)
            {
                String result = obj.toString();
                // Compares the text form against "TRUE" after upper-casing, so a Boolean true or
                // the string "true" both count.
                curResult = result.toUpperCase().equals("TRUE");
            }
            Log.e(LogTag,"000:" + curResult);
        } catch (ClassNotFoundException e) {
            Log.e(LogTag, "error hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LogTag, "error hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e(LogTag, "error hasNotchInScreen Exception:" + e.getMessage());
        } catch (Throwable th) {
        }
        return curResult;
    }

    //华为获取刘海尺寸
    private static int[] getNotchSize_huawei(Context context) {
        // Default returned unchanged when the class or method is absent or the call throws.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e(LogTag, "error getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LogTag, "error getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e(LogTag, "error getNotchSize Exception:" + e.getMessage());
        } catch (Throwable th){ }
        return ret;
    }

    //小米获取刘海安全距离
    private static int xiaomiScreenAdaptation(Context context){
        if(hasNotchInScreen_Xiaomi(context)){
            // Looks up the framework dimension "notch_height"; getIdentifier returns 0 when it
            // does not exist, which sends control to the API 28 inset path.
            int resourcesId = context.getResources().getIdentifier("notch_height", "dimen", "android");
            if (resourcesId > 0) {
                int resourcesValue = context.getResources().getDimensionPixelSize(resourcesId);
                Log.e(LogTag,"xiaomiScreenAdaptation:" + resourcesValue);
                return resourcesValue;
            }else{
                Log.e(LogTag,"00000:" + resourcesId);
                return androidPScreenAdaptation(context);
            }
        }else{
            Log.e(LogTag,"无刘海小米");
            return 0;
        }
    }

    //判断是否小米刘海屏幕
    private static boolean hasNotchInScreen_Xiaomi(Context context) {
        boolean curResult = false;
        Object curResult2 = null;
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> SystemProperties = cl.loadClass("android.os.SystemProperties");

            Method get = SystemProperties.getMethod("get", String.class);

            // Reads the "ro.miui.notch" system property through reflection on
            // android.os.SystemProperties.
            curResult2 = get.invoke(SystemProperties, "ro.miui.notch");

            if (curResult2 != null)
            {
                if((String)curResult2 == "1"){
                    curResult = true;
                }
                else{
                    // Any value other than one parsing to 1 gives false; a value that does not
                    // parse as an integer throws NumberFormatException, which the Exception branch
                    // catches, again leaving false.
                    int result = Integer.parseInt(String.valueOf(curResult2));
                    curResult = result == 1;
                }
            }

            Log.e(LogTag, "curResult2:" + curResult);
        } catch (ClassNotFoundException e) {
            Log.e(LogTag, "error hasNotchInScreen_Xiaomi ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LogTag,"error hasNotchInScreen_Xiaomi NoSuchMethodException");
        } catch (Exception e) {
            Log.e(LogTag,"error hasNotchInScreen_Xiaomi Exception:" + e.getMessage());
        } catch (Throwable th) {
        }
        return curResult;
    }

    /**
     * Requires UnityPlayer.currentActivity to be set; on SDK 28 and later it writes 1 into the
     * window's layoutInDisplayCutoutMode field through reflection.
     */
    public static void SetAndroidPCutoutMode(){
        if (Build.VERSION.SDK_INT >= 28) {
            final Activity curActivity = UnityPlayer.currentActivity;
            WindowManager.LayoutParams params = curActivity.getWindow().getAttributes();
            try {
                //设置刘海区域可用
                Field layoutInDisplayCutoutMode = params.getClass().getField("layoutInDisplayCutoutMode");
                layoutInDisplayCutoutMode.setInt(params, 1);
                Log.e(LogTag, "layoutInDisplayCutoutMode：" + layoutInDisplayCutoutMode.getInt(params));
            } catch (NoSuchFieldException e) {
                Log.e(LogTag,"error SetCutoutMode NoSuchFieldException");
            } catch (IllegalAccessException e) {
                Log.e(LogTag,"error SetCutoutMode IllegalAccessException");
            } catch (Exception e) {
                Log.e(LogTag,"error SetCutoutMode Exception:" + e.getMessage());
            } finally {
                // Runs in finally so the attributes are reapplied to the window whether or not the
                // field write succeeded.
                curActivity.getWindow().setAttributes(params);
            }
        }
    }

    //安卓9.0获取安全距离
    private static int androidPScreenAdaptation(Context context){
        int sLeft = 0;
        final Activity curActivity = UnityPlayer.currentActivity;
        View decorView = curActivity.getWindow().getDecorView();
        if (decorView != null) {
            if (Build.VERSION.SDK_INT >= 28) {
                // getRootWindowInsets returns null while the decor view is not attached to a
                // window, in which case 0 is returned.
                final WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (windowInsets != null) {
                    try {
                        //getDisplayCutout
                        Method method = windowInsets.getClass().getMethod("getDisplayCutout");
                        // A null DisplayCutout means the window has no cutout, so sLeft stays 0.
                        Object obj = method.invoke(windowInsets);
                        if (obj == null) {
                            Log.e(LogTag, "无刘海安卓P手机");
                        } else {
                            Class displayCutout = obj.getClass();

                            //getSafeInsetLeft
                            Method getSafeInsetLeft = displayCutout.getMethod("getSafeInsetLeft");

                            //安全区域距离屏幕左边的距离
                            sLeft = (int) getSafeInsetLeft.invoke(obj);

                            Log.e(LogTag, "安全区域距离屏幕左边的距离 SafeInsetLeft：" + sLeft);
                        }
                    } catch (NoSuchMethodException e) {
                        Log.e(LogTag, "error androidPScreenAdaptation: NoSuchMethodException");
                    } catch (IllegalAccessException e) {
                        Log.e(LogTag, "error androidPScreenAdaptation: IllegalAccessException");
                    } catch (InvocationTargetException e) {
                        Log.e(LogTag, "error androidPScreenAdaptation: InvocationTargetException");
                    } catch (Exception e) {
                        Log.e(LogTag,"error SetCutoutMode Exception:" + e.getMessage());
                    } catch (Throwable th) {
                    }
                }else{
                    Log.e(LogTag, "androidPScreenAdaptation WindowInsets为空,不是刘海屏");
                }
            } else {
                Log.e(LogTag, "androidPScreenAdaptation 该设备SDK版本小于28");
            }
        }
        // Stays 0 for SDK below 28, missing insets, no cutout, or any reflection failure.
        return sLeft;
    }

    //oppo 摄像头安全距离
    private static int oppoScreenAdaptation(Context context){
        // On SDK 28 and later the standard cutout API is used in place of the vendor property.
        if(Build.VERSION.SDK_INT >= 28){
            return androidPScreenAdaptation(context);
        }else {
            if (context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
                Logger.d("oppoScreenAdaptation true");
                String heteromorphism = SystemProperties.get("ro.oppo.screen.heteromorphism");
                Logger.d("Oppo分辨率返回:" + heteromorphism);
                if (heteromorphism != null && !heteromorphism.isEmpty()) {
                    // The height is taken as the second comma-separated number after the first
                    // colon; for example "10,20:30,40" gives strArr[1] = "30,40" and returns 40.
                    String[] strArr = heteromorphism.split(":");
                    // A value without a colon, or without a comma after it, throws
                    // ArrayIndexOutOfBoundsException here, and a non-numeric part throws
                    // NumberFormatException; this method has no catch for either.
                    String strsub = strArr[1].split(",")[1];
                    return Integer.parseInt(strsub);
                }
                // Fixed value used when the feature is declared but the property is null or empty.
                return 80;
            } else {
                Logger.d("oppoScreenAdaptation false");
                return 0;
            }
        }
    }

    //vivo 摄像头安全距离
    private static int vivoScreenAdaptation(Context context){
        if(hasNotchInScreen_Vivo(context)){
            Log.e(LogTag,"vivoScreenAdaptation true");
            // Returns a fixed 80 rather than a measured size whenever the notch flag is reported.
            return 80;
        }else {
            Log.e(LogTag,"vivoScreenAdaptation false");
            return 0;
        }
    }

    //判断VIVO是否刘海屏幕
    private static boolean hasNotchInScreen_Vivo(Context context) {
        boolean curResult = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> HwNotchSizeUtil = cl.loadClass("android.util.FtFeature");
            Method get = HwNotchSizeUtil.getMethod("isFeatureSupport", int.class);
            // Static call, so the class passed as receiver is ignored; the flag selects which
            // feature is queried.
            Object obj = get.invoke(HwNotchSizeUtil, NOTCH_IN_SCREEN_VOIO);
            Log.e(LogTag,"000:" + obj.toString());
            if (obj != null)
            {
                String result = obj.toString();
                curResult = result.toUpperCase().equals("TRUE");
            } else {
                Log.e(LogTag,"obj is null!");
            }
        } catch (ClassNotFoundException e) {
            Log.e(LogTag,"hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LogTag,"hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e(LogTag,"hasNotchInScreen Exception");
        } catch (Throwable th) {
        }
        // False whenever FtFeature is absent or the call fails, which makes vivoScreenAdaptation
        // return 0.
        return curResult;
    }
}
