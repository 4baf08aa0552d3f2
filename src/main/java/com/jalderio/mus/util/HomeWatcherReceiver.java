/*
 * Turns the close-system-dialogs broadcast into home-key callbacks: startWatch registers this
 * receiver on the stored context, stopWatch unregisters it, and onReceive maps the broadcast's
 * reason to one of the two listener methods. The mWatching flag makes repeated start or stop calls
 * do nothing.
 */
package com.jalderio.mus.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * Watches the system's close-dialogs broadcast, whose "reason" tells a press of the home key
 * ("homekey") from a long press that opens the recent apps ("recentapps").
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private final Context mContext;
    private final IntentFilter mFilter;
    private OnHomePressedListener mListener;
    private boolean mWatching = false;

    public HomeWatcherReceiver(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        // Without this guard a second startWatch would register the receiver twice, and a second
        // stopWatch would make unregisterReceiver throw.
        if (!mWatching) {
            // ContextCompat applies the exported flag only on API levels that accept it, so one
            // call serves every level.
            ContextCompat.registerReceiver(mContext, this, mFilter, ContextCompat.RECEIVER_EXPORTED);
            mWatching = true;
        }
    }

    public void stopWatch() {
        if (mWatching) {
            mContext.unregisterReceiver(this);
            mWatching = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions and broadcasts arriving before a listener is set are dropped.
        if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) || mListener == null) {
            return;
        }
        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
        if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
            mListener.onHomePressed();
        } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
            mListener.onHomeLongPressed();
        }
    }
}
