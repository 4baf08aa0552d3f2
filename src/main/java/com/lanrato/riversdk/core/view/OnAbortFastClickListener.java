package com.lanrato.riversdk.core.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on only when the last passed one is at least the interval (ms) ago; a click
 * that comes sooner goes to onClickTooFast.
 */
public abstract class OnAbortFastClickListener implements View.OnClickListener {

    private final long interval;
    private final View.OnClickListener listener;
    private long lastClick = -1;

    public OnAbortFastClickListener(int interval, View.OnClickListener listener) {
        this.interval = interval;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick >= 0 && now - lastClick < interval) {
            onClickTooFast(v);
            return;
        }
        lastClick = now;
        if (listener != null) {
            listener.onClick(v);
        }
    }

    public abstract void onClickTooFast(View v);
}
