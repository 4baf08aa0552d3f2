/*
 * Forwards the Unity activity's lifecycle, activity results, new intents and permission answers to
 * an ActivityHandler bound to this activity in onCreate, and exposes that handler's message
 * handler to UnityPlugin for calls coming from the game. It also registers a connectivity receiver
 * and, where telephony allows, a signal-strength listener; onDestroy removes both before the
 * activity itself goes. Each lifecycle override calls super first and then the handler, except
 * onDestroy, which tears down before super.
 */
package com.jalderio.mus.unityactivity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.jalderio.mus.plugin.UnityPlugin;
import com.jalderio.mus.util.ConnectListener;
import com.jalderio.mus.util.GsmSignalStrListener;
import com.jalderio.mus.util.Logger;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's start activity: the Unity player's activity, whose lifecycle, results and
 * permission answers ActivityHandler forwards to the SDK and the plugin helpers. It also listens
 * to the signal strength (GsmSignalStrListener) and to network changes (ConnectListener, which
 * tells Unity OnReceiveNetChange).
 */
public class UnityActivity extends UnityPlayerActivity {

    private final ActivityHandler handler = new ActivityHandler();
    private final ConnectListener connectListener = new ConnectListener();
    private GsmSignalStrListener signalListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler gets this activity before its own onCreate runs, so its setup and later
        // forwarded calls work on this instance.
        handler.SetUnityActitivy(this);
        handler.onCreate(savedInstanceState);
        // Publishing the handler's message handler here lets UnityPlugin post SDK requests only
        // after the activity exists; before onCreate the field keeps whatever it held.
        UnityPlugin.sdkHandler = handler.sdkMsgHandler;

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // From API 33 the flag-taking registerReceiver overload is used, marking the receiver as
        // exported; older levels use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(connectListener, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(connectListener, filter);
        }
        // Any failure getting the telephony service or starting the listener is only logged, so
        // onCreate still completes without signal updates.
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            signalListener = new GsmSignalStrListener();
            tm.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } catch (Exception e) {
            Logger.d("signal strength not available: " + e);
        }
    }

    /** Opens the url in the SDK's transparent web dialog (message 20030 to ActivityHandler). */
    public void ShowWebDialog(String url) {
        // The request goes as a message to sdkMsgHandler rather than a direct call, so it runs on
        // that handler's looper and not on the calling thread.
        Message msg = Message.obtain();
        msg.what = UnityPlugin.SDK_37_WEB_DIALOG;
        msg.obj = url;
        handler.sdkMsgHandler.sendMessage(msg);
    }

    @Override
    protected void onStart() {
        super.onStart();
        handler.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        handler.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.onStop();
    }

    @Override
    protected void onDestroy() {
        // The handler is torn down first, while the activity is still alive, and super.onDestroy
        // runs last.
        handler.onDestroy();
        try {
            unregisterReceiver(connectListener);
        } catch (IllegalArgumentException e) {
            Logger.d("network listener was not registered");
        }
        // signalListener stays null when the telephony setup failed before it was created; then
        // there is nothing to stop.
        if (signalListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(signalListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent, before the handler reads
        // it.
        setIntent(intent);
        handler.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
