/*
 * Wraps a third-party authorization listener so that each error, failure or cancellation is
 * reported to the data monitor before the wrapped listener is told. Success passes straight
 * through without tracking. Each reported outcome records two events: a plain login failure, and
 * one tagged third_auth that carries the platform name. Errors and failures use code -2 and
 * cancellation uses -1. The wrapped listener may be null.
 */
package com.lanrato.riversdk.login5;

import android.os.Bundle;

import com.lanrato.riversdk.auth.AuthListener;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;

public class LoginAuthListener implements AuthListener<Bundle> {

    private UserType loginType;
    private PlatformInfo.Platform platform;
    /**
     * Raw-typed and optional; every callback checks it for null before forwarding.
     */
    private AuthListener authListener;

    public LoginAuthListener(UserType loginType, PlatformInfo.Platform platform, AuthListener authListener) {
        this.loginType = loginType;
        this.platform = platform;
        this.authListener = authListener;
    }

    @Override public void onSuccess(Bundle bundle) {
        if (authListener != null) {
            authListener.onSuccess(bundle);
        }
    }

    /**
     * Puts the platform name under authPlatform; with no platform the map is empty but is still
     * sent.
     */
    private Map<String, Object> platformParams() {
        Map<String, Object> params = new HashMap<>(4);
        if (platform != null) {
            params.put("authPlatform", platform.name());
        }
        return params;
    }

    @Override public void onError(int code, String msg, Map<String, String> result) {
        // The tracked code is always -2, not the code received; the received code is only
        // forwarded to the wrapped listener.
        RiverDataMonitor.getInstance().trackLoginFailed(loginType, -2, msg);
        RiverDataMonitor.getInstance().trackLoginFailed(loginType, "third_auth",
                -2, msg, platformParams());
        if (authListener != null) {
            authListener.onError(code, msg, result);
        }
    }

    @Override public void onFailure(int code, String msg) {
        RiverDataMonitor.getInstance().trackLoginFailed(loginType, -2, msg);
        RiverDataMonitor.getInstance().trackLoginFailed(loginType, "third_auth",
                -2, msg, platformParams());
        if (authListener != null) {
            authListener.onFailure(code, msg);
        }
    }

    @Override public void onCancel() {
        // Cancellation carries no message, so a localized user-cancel string is looked up from the
        // app's resources for the tracking events.
        String msg =
            ResourceUtils.getString(RiverSDKApplicationProxy.getContext(), "r1_user_cancel");
        RiverDataMonitor.getInstance().trackLoginFailed(loginType, -1, msg);
        RiverDataMonitor.getInstance().trackLoginFailed(loginType, "third_auth",
                -1, msg, platformParams());
        if (authListener != null) {
            authListener.onCancel();
        }
    }
}
