/*
 * Reports Wi-Fi connectivity to Unity as the string "true" or "false" through
 * PluginCallback.Sendunity3dNetChange. Nothing is sent when there is no active network or when the
 * active network is not Wi-Fi, so Unity is not told when the device switches to mobile data.
 */
package com.jalderio.mus.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalderio.mus.newplugin.PluginCallback;

public class ConnectListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //获取联网状态的NetworkInfo对象
        if (null != context) {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
            if (activeInfo != null) {

                // wifi
                if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // "true" is sent only when isConnected holds and the state is exactly
                    // CONNECTED. A connecting or suspended Wi-Fi network reports "false".
                    boolean isConnCon = activeInfo.isConnected()
                            && activeInfo.getState() == NetworkInfo.State.CONNECTED;
                    Logger.d(" wifi:" + isConnCon);
                    PluginCallback.Sendunity3dNetChange(isConnCon ? "true" : "false");
                }
            }
        }
    }
}
