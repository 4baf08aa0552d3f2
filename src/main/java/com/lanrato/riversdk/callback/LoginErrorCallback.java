package com.lanrato.riversdk.callback;

import android.app.Activity;

/**
 * Implemented by a LOGIN callback that wants to hear of login errors shown on the login screen.
 */
public interface LoginErrorCallback {

    void onLoginError(Activity activity, int errorCode, String errorMsg);
}
