/*
 * A lazily created singleton stores the last host reported through its nested listener. Once init
 * has run, NetworkStateManager flushes NetRequestManager's retry queue on each network-available
 * callback. Host reports go through onHostChanged, which logs only a real switch.
 */
package com.lanrato.riversdk.network;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetworkStateManager;
import com.lanrato.riversdk.request.NetRequestManager;

/**
 * Follows the API host in use (logging each switch), and resends the requests parked
 * after their last failure (NetRequestManager's retry queue) when the network comes back.
 */
public class HostSwitchManager {

    private static final String TAG = "HostSwitchManager";
    private static volatile HostSwitchManager instance;

    private volatile String currentHost;
    private volatile boolean initialized;

    private HostSwitchManager() {
    }

    public static HostSwitchManager getInstance() {
        // Double-checked locking: volatile on instance keeps another thread from seeing a
        // half-built object.
        if (instance == null) {
            synchronized (HostSwitchManager.class) {
                if (instance == null) {
                    instance = new HostSwitchManager();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Context context) {
        // A repeated init returns here, so only one flush listener is ever registered.
        if (initialized) {
            return;
        }
        initialized = true;
        NetworkStateManager.getInstance().addOnAvailableListener(new Runnable() {
            @Override
            public void run() {
                NetRequestManager.getInstance().flushRetryQueue();
            }
        });
    }

    void onHostChanged(String host) {
        // Reports "a", "a", "b" store "a" silently, ignore the repeat, then log a switch from a to
        // b.
        if (host == null || host.equals(currentHost)) {
            return;
        }
        String old = currentHost;
        currentHost = host;
        if (old != null) {
            LogHelper.i(TAG, "host switched from " + old + " to " + host);
        }
    }

    /** Registered with HostDRManager. */
    public static class HostChangeListener implements com.lanrato.riversdk.listener.HostChangeListener {

        public HostChangeListener() {
        }

        @Override
        public void onHostChanged(String host) {
            // Each listener object delegates to the singleton, so all of them update the same
            // currentHost.
            getInstance().onHostChanged(host);
        }
    }
}
