package com.lanrato.riversdk.callback;

/**
 * Answer of a network request: the parsed response, or the error text.
 */
public interface ResponseCallback<T> {

    void callbackSuccess(T result);

    void callbackError(String error);
}
