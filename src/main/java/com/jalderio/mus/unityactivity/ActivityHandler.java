/*
 * Passes UnityActivity's lifecycle, activity-result and permission callbacks on to the SDK
 * singleton, and adds a few tasks of its own. SetUnityActitivy must be called before onCreate,
 * because onCreate builds SdkMessageHandler and that constructor reads unityActivity. onCreate
 * then sets the cutout mode, logs the version name and initialises the SDK, notification prompt
 * and GetUIHelper, in that order. The battery receiver is attached on resume and detached on
 * pause. Both result callbacks finish the brightness write-setting flow: they write
 * UnityInterfaceImp.tempBrightness into the system SCREEN_BRIGHTNESS setting and report the
 * outcome to Unity through PluginCallback.
 */
package com.jalderio.mus.unityactivity;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.jalderio.mus.getuihelper.GetUIHelper;
import com.jalderio.mus.interfaceDir.SdkInterfaceImp;
import com.jalderio.mus.newplugin.PluginCallback;
import com.jalderio.mus.newplugin.UnityInterfaceImp;
import com.jalderio.mus.notchAdapt.ScreenAdaptation;
import com.jalderio.mus.plugin.UnityPlugin;
import com.jalderio.mus.util.BatteryReceiver;
import com.jalderio.mus.util.Logger;
import com.unity3d.player.UnityPlayer;

public class ActivityHandler {

    /**
     * Host activity. It is read by the SdkMessageHandler constructor and by onCreate, so it must
     * be set before either runs.
     */
    private UnityActivity unityActivity;
    public ActivityHandler(){
    }

    public void SetUnityActitivy(UnityActivity activity){
        unityActivity = activity;
    }

    /**
     * Null until onCreate runs, so anything that posts to it earlier gets a NullPointerException.
     */
    public SdkMessageHandler sdkMsgHandler;
    /**
     * Dispatches on msg.what. Only SDK_37_WEB_DIALOG does anything: it forwards its string payload
     * to the SDK's "showTransparentWebDialog" feature. Every other code is ignored.
     */
    public class SdkMessageHandler extends Handler {
        /**
         * Dereferences unityActivity, so this throws if SetUnityActitivy has not been called.
         */
        public SdkMessageHandler(){
            unityActivity.getMainLooper();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // This message must carry a String in obj; any other type fails the cast.
                case UnityPlugin.SDK_37_WEB_DIALOG:
                    String eventInfo = (String) msg.obj;
                    SdkInterfaceImp.instance.performFeature(UnityPlayer.currentActivity,"showTransparentWebDialog", eventInfo);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The handler is created first so it exists before SDK init runs. The version lookup sits in
     * its own try, so a failed package lookup is only printed and init still happens.
     */
    public void onCreate(Bundle savedInstanceState){
        sdkMsgHandler = new SdkMessageHandler();
        ScreenAdaptation.SetAndroidPCutoutMode();
        try {
            // Reads this app's own package info with no extra flags, only to get versionName for
            // the log.
            String curVersionName = unityActivity.getPackageManager().getPackageInfo(unityActivity.getPackageName(), 0).versionName;
            SdkInterfaceImp.instance.sendLog(curVersionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SdkInterfaceImp.instance.init();

        // The two strings are passed as the title and body text for the notification-permission
        // request.
        UnityPlugin.FirstStartRequireAndroidNotificationPermission("Notifications not enabled yet","Turn on push to receive game information");
        GetUIHelper.instance.Initial();
    }

    public void onStart(){
        SdkInterfaceImp.instance.onStart();
    }

    public void onRestart(){
        SdkInterfaceImp.instance.onRestart();
    }

    public void onResume(){
        // Registered here and unregistered in onPause, so curBattery is refreshed only while the
        // activity is in the foreground.
        BatteryReceiver.RegistBattery();
        SdkInterfaceImp.instance.onResume();
    }

    public void onPause(){
        BatteryReceiver.UnRegistBattery();
        SdkInterfaceImp.instance.onPause();
    }

    public void onStop(){
        SdkInterfaceImp.instance.onStop();
    }

    public void onDestroy(){
        SdkInterfaceImp.instance.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // The SDK sees every result first. Only the brightness request code gets extra handling
        // below.
        SdkInterfaceImp.instance.onActivityResult(requestCode, resultCode, data);

        // This request code is the brightness write-setting flow. Unity gets "1" only when the
        // permission is present; if it is absent nothing is reported.
        if (requestCode == UnityInterfaceImp.REQUEST_WRITE_SETTINGS_PERMISSION) {
            // Settings.System.canWrite reports whether this app currently holds WRITE_SETTINGS.
            if (android.provider.Settings.System.canWrite(UnityPlayer.currentActivity)){
                Logger.d("writeSetting权限设置成功");
                ContentResolver cr = UnityPlayer.currentActivity.getContentResolver();
                Uri mBrightnessUri = android.provider.Settings.System.getUriFor(android.provider.Settings.System.SCREEN_BRIGHTNESS);
                // Stores the pending brightness value; notifyChange on the setting's URI then
                // tells observers of that setting that it changed.
                android.provider.Settings.System.putInt(cr, android.provider.Settings.System.SCREEN_BRIGHTNESS,UnityInterfaceImp.tempBrightness);
                cr.notifyChange(mBrightnessUri, null);
                //写入权限已拥有，处理业务
                PluginCallback.GetBrightnessPermissionResult("1");
            }
        }
    }

    public void onNewIntent(Intent intent){
        SdkInterfaceImp.instance.onNewIntent(intent);
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // GetUIHelper and then the SDK both receive every result before the brightness check runs.
        GetUIHelper.instance.onRequestPermissionsResult(requestCode,permissions,grantResults);

        SdkInterfaceImp.instance.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // This request code shares the brightness flow with onActivityResult. Here Unity always
        // gets an answer: "1" on grant, "0" otherwise.
        if (requestCode == UnityInterfaceImp.REQUEST_WRITE_SETTINGS_PERMISSION) {
            // Exactly one PERMISSION_GRANTED result counts as success. An empty array goes to the
            // failure branch.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //写设置
                ContentResolver cr = UnityPlayer.currentActivity.getContentResolver();
                // Same write-and-notify sequence as in onActivityResult, using the pending
                // UnityInterfaceImp.tempBrightness value.
                Uri mBrightnessUri = android.provider.Settings.System.getUriFor(android.provider.Settings.System.SCREEN_BRIGHTNESS);
                android.provider.Settings.System.putInt(cr, android.provider.Settings.System.SCREEN_BRIGHTNESS,UnityInterfaceImp.tempBrightness);
                cr.notifyChange(mBrightnessUri, null);
                //写入权限已拥有，处理业务
                PluginCallback.GetBrightnessPermissionResult("1");
                Logger.d("写入设置权限获取成功");
            }
            else{
                PluginCallback.GetBrightnessPermissionResult("0");
                Logger.d("写入设置权限获取失败");
            }
        }
    }
}
