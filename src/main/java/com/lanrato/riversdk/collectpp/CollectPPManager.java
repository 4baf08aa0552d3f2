package com.lanrato.riversdk.collectpp;

import android.app.Activity;
import android.content.SharedPreferences;

import com.lanrato.riversdk.StringUtils;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Collects the Play Points offer for a player who entered a server (when the cloud setting
 * collectPPAction is "1"): reports the event "collect_pp" with the player and the Play Points
 * products of the cloud settings, once a day per player.
 */
public class CollectPPManager {

    private static final String PREFS = "riversdk_collect_pp";
    static final String EVENT_NAME = "collect_pp";
    private static volatile CollectPPManager instance;

    public static CollectPPManager getInstance() {
        if (instance == null) {
            synchronized (CollectPPManager.class) {
                if (instance == null) {
                    instance = new CollectPPManager();
                }
            }
        }
        return instance;
    }

    public void report(Activity activity, String userId) {
        if (activity == null || StringUtils.isEmpty(userId)) {
            return;
        }
        String today = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        if (today.equals(prefs.getString(userId, null))) {
            return;
        }
        String productIds = SDKInformation.getInstance().getRiverSDKSettings(activity).getPlayPointsProductIds();
        Map<String, Object> params = new HashMap<>();
        params.put("uid", userId);
        params.put("productIds", productIds == null ? "" : productIds);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", EVENT_NAME, params);
        prefs.edit().putString(userId, today).apply();
    }
}
