/*
 * Forwards analytics events to the AdjustTracker singleton as one DataAnalytics implementation
 * that reports under the name "Adjust". The listener form adapts the caller's AnalyticsListener
 * into an EventTrackListener, so tracker results come back unchanged. AdjustForGameAnalytics
 * extends this class and inherits its name.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import com.lanrato.riversdk.analytics.AnalyticsListener;
import com.lanrato.riversdk.analytics.DataAnalytics;
import com.lanrato.riversdk.EventTrackListener;
import com.lanrato.riversdk.tracker.AdjustTracker;

import java.util.Map;

/**
 * Description: 数据分析 Adjust封装
 */
class AdjustAnalytics implements DataAnalytics {

    @Override
    public void trackEvent(String eventName, Map<String,Object> session) {
        AdjustTracker.getInstance().trackEvent(eventName, session);
    }

    @Override
    public void trackEvent(String eventName, Map<String,Object> session, final AnalyticsListener analyticsListener) {
        // The anonymous adapter captures the final listener. A null listener is accepted, and both
        // callbacks then do nothing.
        AdjustTracker.getInstance().trackEvent(eventName, session, new EventTrackListener() {
            @Override
            public void onEventTrackFailure(Map<String, String> errorData) {
                if(analyticsListener != null){
                    analyticsListener.onEventTrackFailure(errorData);
                }
            }

            @Override
            public void onEventTrackSuccess(Map<String, String> data) {
                if(analyticsListener != null){
                    analyticsListener.onEventTrackSuccess(data);
                }
            }
        });
    }

    @Override
    public String getName() {
        return "Adjust";
    }

}
