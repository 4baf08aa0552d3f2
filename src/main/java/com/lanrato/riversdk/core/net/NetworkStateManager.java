/*
 * Tracks in a process-wide flag whether the default network has internet. It runs registered
 * Runnables when a network returns after a loss. `init` reads the current state once, then
 * registers a default-network callback whose `onAvailable` and `onLost` update the flag. Before
 * `init` succeeds the flag stays true.
 */
package com.lanrato.riversdk.core.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the device's default network: whether it is connected now, and tells its listeners
 * each time a network becomes available again after none was.
 */
public class NetworkStateManager {

    private static final String TAG = "NetworkStateManager";
    private static volatile NetworkStateManager instance;

    private final CopyOnWriteArrayList<Runnable> onAvailableListeners = new CopyOnWriteArrayList<>();
    private volatile boolean connected = true;
    private volatile boolean initialized;

    private NetworkStateManager() {
    }

    public static NetworkStateManager getInstance() {
        if (instance == null) {
            synchronized (NetworkStateManager.class) {
                if (instance == null) {
                    instance = new NetworkStateManager();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Context context) {
        // A repeat call or a null context does nothing. If no ConnectivityManager is found,
        // `initialized` stays false, so a later call can try again.
        if (initialized || context == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        initialized = true;
        Network active = cm.getActiveNetwork();
        NetworkCapabilities caps = active == null ? null : cm.getNetworkCapabilities(active);
        connected = caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        try {
            cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // Listeners fire only on a change from false to true. An `onAvailable` for a
                    // new default network while still connected runs none.
                    boolean wasConnected = connected;
                    connected = true;
                    if (!wasConnected) {
                        LogHelper.i(TAG, "network available again");
                        for (Runnable listener : onAvailableListeners) {
                            listener.run();
                        }
                    }
                }

                @Override
                public void onLost(Network network) {
                    connected = false;
                    LogHelper.i(TAG, "network lost");
                }
            });
        } catch (RuntimeException e) {
            // `initialized` is already true here, so a later `init` does not retry. The flag keeps
            // the value read above.
            LogHelper.w(TAG, "can't follow the network: " + e);
        }
    }

    /** Run (on a system thread) each time a network becomes available after none was. */
    public void addOnAvailableListener(Runnable listener) {
        if (listener != null) {
            // `addIfAbsent` stores each Runnable once, so adding it twice still runs it once per
            // recovery.
            onAvailableListeners.addIfAbsent(listener);
        }
    }
}
