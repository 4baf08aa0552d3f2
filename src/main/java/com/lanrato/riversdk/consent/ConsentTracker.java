package com.lanrato.riversdk.consent;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the player's consent choice (the DMA consent mode, "dmaType") as the event
 * "dma_consent". The last choice reported is kept, so init reports a stored choice only once.
 */
public class ConsentTracker {

    private static final String PREFS = "riversdk_consent";
    private static final String KEY_REPORTED = "reported_dma_type";
    static final String EVENT_NAME = "dma_consent";

    /** Reports the stored consent choice if it has not been reported yet. */
    public void init(Context context) {
        String status = UserInformation.getInstance().getDMAStatus();
        SharedPreferences prefs = prefs(context);
        if (StringUtils.isEmpty(status) || prefs == null || status.equals(prefs.getString(KEY_REPORTED, null))) {
            return;
        }
        Map<String, Object> params = new HashMap<>(2);
        params.put("dmaType", status);
        track(context, params);
    }

    /** Reports a consent choice ({"dmaType": mode}). */
    public void track(Context context, Map<String, Object> params) {
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", EVENT_NAME, params);
        Object type = params == null ? null : params.get("dmaType");
        SharedPreferences prefs = prefs(context);
        if (type != null && prefs != null) {
            prefs.edit().putString(KEY_REPORTED, type.toString()).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        Context ctx = context != null ? context : RiverSDKApplicationProxy.getContext();
        return ctx == null ? null : ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
