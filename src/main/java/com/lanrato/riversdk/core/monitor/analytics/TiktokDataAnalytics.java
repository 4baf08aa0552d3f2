/*
 * Reports events to TikTok through the TrackerManager singleton, naming TiktokTracker.class as the
 * target and reporting under the name "Tiktok". Unlike the other wrappers in this package it is
 * public, so it can be created outside the package as well as reached through
 * AnalyticsProvider.TIKTOK.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import com.lanrato.riversdk.analytics.AnalyticsListener;
import com.lanrato.riversdk.analytics.DataAnalytics;
import com.lanrato.riversdk.EventTrackListener;
import com.lanrato.riversdk.tracker.TiktokTracker;
import com.lanrato.riversdk.tracker.TrackerManager;

import java.util.Map;

/**
 * Description: 数据分析 Tiktok封装
 */
public class TiktokDataAnalytics implements DataAnalytics {

    @Override
    public void trackEvent(String eventName, Map<String,Object> session) {
        TrackerManager.getInstance().trackEvent(TiktokTracker.class,eventName,session);
    }

    @Override
    public void trackEvent(String eventName, Map<String,Object> session, final AnalyticsListener analyticsListener) {
        // The listener form wraps the caller's AnalyticsListener in an EventTrackListener. A null
        // listener is accepted, and results are then discarded.
        TrackerManager.getInstance().trackEvent(TiktokTracker.class, eventName, session, new EventTrackListener() {
            @Override
            public void onEventTrackFailure(Map<String, String> errorData) {
                if (analyticsListener != null) {
                    analyticsListener.onEventTrackFailure(errorData);
                }
            }

            @Override
            public void onEventTrackSuccess(Map<String, String> data) {
                if (analyticsListener != null) {
                    analyticsListener.onEventTrackSuccess(data);
                }
            }
        });
    }

    @Override
    public String getName() {
        return "Tiktok";
    }

}
