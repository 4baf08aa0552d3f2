package com.lanrato.riversdk.callback;

/**
 * Result of an SDK operation: onSuccess with the data, onFailure when the server refused,
 * onError when the request itself failed.
 */
public interface ResultCallback2<T> {

    void onSuccess(int statusCode, T result);

    void onFailure(int statusCode, String errorMsg);

    void onError(int statusCode, String errorMsg);
}
