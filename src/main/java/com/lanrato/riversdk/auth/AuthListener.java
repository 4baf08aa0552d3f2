package com.lanrato.riversdk.auth;

import java.util.Map;

/**
 * Result of a platform authorisation (sign in, sign out) run by an AuthHandler: onSuccess with
 * the platform's result, onError when the platform answered with an error (and its fields),
 * onFailure when it could not run, onCancel when the user backed out.
 */
public interface AuthListener<T> {
    void onSuccess(T result);

    void onError(int code, String msg, Map<String, String> result);

    void onFailure(int code, String msg);

    void onCancel();
}
