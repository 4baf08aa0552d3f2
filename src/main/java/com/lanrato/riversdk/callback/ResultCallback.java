package com.lanrato.riversdk.callback;

/**
 * Result of a step that the user can also cancel: onSuccess with the data, onFailed with a code
 * and message, onCancel with the reason.
 */
public interface ResultCallback<T> {

    void onSuccess(T data);

    void onFailed(int code, String msg);

    void onCancel(String msg);
}
