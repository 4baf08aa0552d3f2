package com.jalderio.mus.util;

import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

/**
 * Shows a short toast over the current Unity activity. Unity calls arrive on its own thread, so
 * the toast is made on the UI thread.
 */
public class ToastUtil {

    public static void ShowToast(final String msg) {
        if (UnityPlayer.currentActivity == null) {
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UnityPlayer.currentActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
