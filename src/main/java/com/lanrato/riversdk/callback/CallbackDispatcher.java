package com.lanrato.riversdk.callback;

import com.lanrato.riversdk.core.callback.SDKCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a result code and its message to an SDK callback, the message under "msg".
 */
public final class CallbackDispatcher {

    private CallbackDispatcher() {
    }

    /** Does nothing when callback is null. */
    public static void dispatch(int code, String msg, SDKCallback callback) {
        if (callback == null) {
            return;
        }
        Map<String, String> params = new HashMap<>(2);
        params.put("msg", msg);
        callback.onResult(code, params);
    }
}
