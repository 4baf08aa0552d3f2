/*
 * Keeps the game's callbacks in one process-wide instance, at most one per type in an EnumMap.
 * Every method is synchronized on that instance, so threads that set and read callbacks see one
 * consistent map.
 */
package com.lanrato.riversdk.core.callback;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the game's callbacks, one per {@link SDKCallbackType}. Setting a type again replaces the
 * callback held for it; setting null removes it.
 */
public class SDKCallbackInstance {

    public enum SDKCallbackType {
        INIT, LOGIN, SWITCH, WEBVIEW, PURCHASE, GAME_BUTTON, ACCOUNT_BINDINFO
    }

    private static final SDKCallbackInstance INSTANCE = new SDKCallbackInstance();

    private final Map<SDKCallbackType, SDKCallback> callbacks = new EnumMap<>(SDKCallbackType.class);

    private SDKCallbackInstance() {
    }

    public static SDKCallbackInstance getInstance() {
        return INSTANCE;
    }

    public synchronized void setCallback(SDKCallbackType type, SDKCallback callback) {
        if (callback == null) {
            callbacks.remove(type);
        } else {
            callbacks.put(type, callback);
        }
    }

    public synchronized SDKCallback getCallback(SDKCallbackType type) {
        return callbacks.get(type);
    }

    /**
     * Falls back to defaultCallback only when nothing is stored; a stored callback always wins.
     */
    public synchronized SDKCallback getCallback(SDKCallbackType type, SDKCallback defaultCallback) {
        SDKCallback callback = callbacks.get(type);
        return callback != null ? callback : defaultCallback;
    }

    /**
     * False after setCallback(type, null), because null removes the entry instead of storing it.
     */
    public synchronized boolean hasCallback(SDKCallbackType type) {
        return callbacks.containsKey(type);
    }

    /**
     * Returns the callback that was removed, or null when none was set.
     */
    public synchronized SDKCallback removeCallback(SDKCallbackType type) {
        return callbacks.remove(type);
    }
}
