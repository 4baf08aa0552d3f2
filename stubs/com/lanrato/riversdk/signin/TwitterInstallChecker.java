/*
 * Stand-in for the Play Games Services sign-in base (the PGS module over the Play Games SDK,
 * which is not served here). Play Games is off: isEnabled() is false and no player is ever signed
 * in (getLoginInfo() is null), so every PGS path stays off. The bound-player flags are kept in
 * SharedPreferences as the module keeps them.
 */
package com.lanrato.riversdk.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.callback.ResultCallback2;

import org.json.JSONObject;

import java.util.Map;

public class TwitterInstallChecker {

    private static final String PREFS = "riversdk_pgs";

    private JSONObject loginInfo;

    /** Play Games sign-in is not served in this build. */
    public boolean isEnabled() {
        return false;
    }

    /** Binding the signed-in player to the account after login; off with Play Games. */
    public boolean isAutoBindEnabled() {
        return false;
    }

    /** The signed-in player's data (pgsId, serverAuthToken); null: nobody is signed in. */
    public JSONObject getLoginInfo() {
        return loginInfo;
    }

    public String getPgsId() {
        return loginInfo == null ? null : loginInfo.optString("pgsId", null);
    }

    public String getServerAuthToken() {
        return loginInfo == null ? null : loginInfo.optString("serverAuthToken", null);
    }

    public void clearLoginInfo() {
        loginInfo = null;
    }

    /** Takes the server's answer to a PGS login; nobody is signed in here, so there is no player to update. */
    public void handleLoginResult(JSONObject result) {
    }

    public void setPgsIdBound(Context context, String pgsId, boolean bound) {
        if (context == null || pgsId == null) {
            return;
        }
        prefs(context).edit().putBoolean(pgsId, bound).apply();
    }

    public boolean isPgsIdBound(Context context, String pgsId) {
        return pgsId != null && prefs(context).getBoolean(pgsId, false);
    }

    public void loginPGSAccount(Activity activity, String userId, String authCode, String idToken, boolean isAutoLogin,
                                String pgsId, String serverAuthToken, ResultCallback2<Map<String, String>> callback) {
        callback.onFailure(0, "Play Games sign-in is not available");
    }

    public void bindPGSAccount(Activity activity, String userId, String authCode, String idToken, boolean isAutoLogin,
                               String pgsId, String serverAuthToken, ResultCallback2<Map<String, String>> callback) {
        callback.onFailure(0, "Play Games sign-in is not available");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
