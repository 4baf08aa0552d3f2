package com.lanrato.riversdk.core.monitor;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The steps a player takes on a third-party payment page (the page pushes each one, pushOpStack).
 * The steps are kept on disk until the page reports the payment's result, which is tracked with
 * them; steps left over when the app was closed mid-way are tracked at the next start.
 */
public class WebOperationTrackManager {

    private static final String TAG = "WebOperationTrack";
    private static final String SP_NAME = "RIVERSDK_WEB_OPERATION";
    private static final String KEY_STACK = "OPERATION_STACK";
    private static final String EVENT_TYPE = "custom_web_operation";

    private static final WebOperationTrackManager INSTANCE = new WebOperationTrackManager();

    public static WebOperationTrackManager getInstance() {
        return INSTANCE;
    }

    private WebOperationTrackManager() {
    }

    private SharedPreferences prefs() {
        return RiverSDKApplicationProxy.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private synchronized JSONArray stack() {
        try {
            return new JSONArray(prefs().getString(KEY_STACK, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** Adds one step (the page's JSON, kept as an object when it is one). */
    public synchronized void addOperation(String operation) {
        JSONArray steps = stack();
        try {
            steps.put(new JSONObject(operation));
        } catch (Exception e) {
            steps.put(operation);
        }
        prefs().edit().putString(KEY_STACK, steps.toString()).apply();
    }

    /** Tracks the payment result with the steps that led to it, then forgets the steps. */
    public synchronized void reportThirdPartPayResult(String result) {
        report("third_part_pay_result", result);
    }

    /** Tracks steps an earlier run left (the app closed before the page reported a result). */
    public synchronized void reportExistedOperations() {
        if (stack().length() > 0) {
            report("unfinished_operations", null);
        }
    }

    private void report(String eventName, String result) {
        Map<String, Object> params = new HashMap<>();
        params.put("operations", stack().toString());
        if (result != null) {
            params.put("result", result);
        }
        RiverDataMonitor.getInstance().trackEvent(EVENT_TYPE, eventName, params);
        prefs().edit().remove(KEY_STACK).apply();
        LogHelper.i(TAG, eventName + " tracked: " + params);
    }
}
