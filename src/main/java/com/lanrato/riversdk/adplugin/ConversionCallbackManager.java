package com.lanrato.riversdk.adplugin;

import com.lanrato.riversdk.callback.ResultCallback2;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of the install's ad-channel conversion data. Data that arrives before a
 * listener is added is kept and handed to it when it is added.
 */
public class ConversionCallbackManager {

    private static final ConversionCallbackManager INSTANCE = new ConversionCallbackManager();

    private final CopyOnWriteArrayList<ResultCallback2<Map<String, String>>> callbacks = new CopyOnWriteArrayList<>();
    private volatile Map<String, String> conversionData;

    public static ConversionCallbackManager getInstance() {
        return INSTANCE;
    }

    public void addCallback(ResultCallback2<Map<String, String>> callback) {
        if (callback == null || !callbacks.addIfAbsent(callback)) {
            return;
        }
        Map<String, String> data = conversionData;
        if (data != null) {
            callback.onSuccess(1, data);
        }
    }

    /** The conversion data came: every listener gets it. */
    public void onConversionDataSuccess(Map<String, String> data) {
        conversionData = data;
        for (ResultCallback2<Map<String, String>> callback : callbacks) {
            callback.onSuccess(1, data);
        }
    }

    public void onConversionDataFail(int code, String msg) {
        for (ResultCallback2<Map<String, String>> callback : callbacks) {
            callback.onFailure(code, msg);
        }
    }
}
