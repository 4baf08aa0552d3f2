package com.lanrato.riversdk.callback;

/**
 * Told how a popup ended: onFinished after it was shown and closed, onFailed when it could not
 * be shown.
 */
public interface PopupCallback<T> {

    void onFinished(T info);

    void onFailed(T info, int code, String msg);
}
