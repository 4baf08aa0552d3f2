/*
 * Forwards the game's milestones. onResume goes straight to TrackerManager, which passes it to
 * every ad tracker it holds. trackServerEnter builds one map of the user and the role and sends it
 * as the ADD_SERVER event to four analytics providers in turn. The class is a lazily made
 * singleton with no state of its own.
 */
package com.lanrato.riversdk.tracker;

import android.app.Activity;

import com.lanrato.riversdk.analytics.DataAnalytics;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.constants.EventName;
import com.lanrato.riversdk.data.RoleData;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the game's milestones to the analytics and ad-attribution services: the game coming to
 * the front, and each server the player enters (with the role).
 */
public class ReportTracker {

    private static final String TAG = "ReportTracker";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile ReportTracker instance;

    public static ReportTracker getInstance() {
        if (instance == null) {
            synchronized (ReportTracker.class) {
                if (instance == null) {
                    instance = new ReportTracker();
                }
            }
        }
        return instance;
    }

    public void onResume(Activity activity) {
        TrackerManager.getInstance().onResume(activity);
    }

    public void trackServerEnter(Activity activity, RoleData roleData) {
        // Without a role nothing is reported to any provider.
        if (roleData == null) {
            return;
        }
        Map<String, Object> session = new HashMap<>();
        session.put("uid", UserInformation.getInstance().getUserId());
        session.put("serverId", roleData.getServerId());
        session.put("roleId", roleData.getRoleId());
        session.put("roleName", roleData.getRoleName());
        session.put("roleLevel", roleData.getRoleLevel());
        // Each provider gets its own copy of the map, so whatever one provider does to its map
        // never reaches the next.
        for (DataAnalytics analytics : new DataAnalytics[]{AnalyticsProvider.APPSFLYER, AnalyticsProvider.FIREBASE,
                AnalyticsProvider.ADJUST, AnalyticsProvider.TIKTOK}) {
            LogHelper.d(TAG, "server enter to " + analytics.getName());
            analytics.trackEvent(EventName.ADD_SERVER, new HashMap<>(session));
        }
    }
}
