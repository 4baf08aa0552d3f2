/*
 * Keeps the battery charge as a percentage in the static curBattery. One shared receiver instance
 * is fed by ACTION_BATTERY_CHANGED broadcasts, and RegistBattery and UnRegistBattery attach it to
 * and detach it from UnityPlayer.currentActivity.
 */
package com.jalderio.mus.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.unity3d.player.UnityPlayer;

public class BatteryReceiver extends BroadcastReceiver{

    /**
     * Percentage from 0 to 100. It stays 0 until the first broadcast arrives.
     */
    public static int curBattery;
    private static BatteryReceiver _instacen;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())){
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Multiplies before dividing so integer division keeps precision: level 45, scale 50
            // gives 4500 / 50 = 90.
            int percentage = (level * 100)/scale;
            curBattery = percentage;
        }
    }

    /**
     * Lazily creates a single instance and reuses it, so unregister removes the same object that
     * register added.
     */
    public static BatteryReceiver getInstance(){
        if(_instacen == null){
            _instacen = new BatteryReceiver();
        }
        return _instacen;
    }

    public static void RegistBattery(){
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        UnityPlayer.currentActivity.registerReceiver(BatteryReceiver.getInstance(), intentFilter);
    }

    /**
     * unregisterReceiver throws if the receiver is not registered. The exception is swallowed, so
     * a pause without an earlier register does not fail.
     */
    public static void UnRegistBattery(){
        try {
            UnityPlayer.currentActivity.unregisterReceiver(BatteryReceiver.getInstance());
        }
        catch (Exception e){

        }
    }

}
