/*
 * Returns the Wi-Fi signal as a level from 0 to 3, bucketed from the current connection's RSSI.
 * The WifiManager is looked up once from the application context and cached in a static field. The
 * method returns 0 before any Unity activity exists.
 */
package com.jalderio.mus.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.unity3d.player.UnityPlayer;

public class WifiSignalStrUtil {
    private static WifiManager wifiManager;
    private static WifiInfo wifiInfo;

    //Wi-Fi 信号强度等级(0~3)
    public static int GetWifiSignalStr(){
        if(wifiManager == null){
            if(UnityPlayer.currentActivity == null){
                return 0;
            }
            // Uses the application context, so the static cache does not hold on to the activity.
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        }
            //获得信号强度值
            wifiInfo = wifiManager.getConnectionInfo();
            // calculateSignalLevel with 4 levels maps the RSSI onto 0..3, where a higher value
            // means a stronger signal.
            int wifi = WifiManager.calculateSignalLevel(wifiInfo.getRssi(),4);
            return wifi;
    }

}
