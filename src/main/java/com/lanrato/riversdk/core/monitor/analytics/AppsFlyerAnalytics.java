/*
 * Reports events to AppsFlyer by handing them to the TrackerManager singleton together with
 * AppsFlyerTracker.class, instead of calling the tracker directly as the Adjust wrapper does. The
 * listener form wraps the caller's AnalyticsListener in an EventTrackListener that relays success
 * and failure data unchanged, and getName returns "AppsFlyer".
 */
package com.lanrato.riversdk.core.monitor.analytics;

import com.lanrato.riversdk.analytics.AnalyticsListener;
import com.lanrato.riversdk.analytics.DataAnalytics;
import com.lanrato.riversdk.EventTrackListener;
import com.lanrato.riversdk.tracker.AppsFlyerTracker;
import com.lanrato.riversdk.tracker.TrackerManager;

import java.util.Map;

/**
 * Description: 数据分析AppsFlyer封装
 */
class AppsFlyerAnalytics implements DataAnalytics {

    @Override
    public void trackEvent(String eventName, Map<String,Object> session) {
        TrackerManager.getInstance().trackEvent(AppsFlyerTracker.class, eventName, session);
    }

    @Override
    public void trackEvent(String eventName, Map<String,Object> session, final AnalyticsListener analyticsListener) {
        // A null analyticsListener is allowed: the adapter checks it in each callback and
        // otherwise drops the result.
        TrackerManager.getInstance().trackEvent(AppsFlyerTracker.class, eventName, session, new EventTrackListener() {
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
        return "AppsFlyer";
    }
}
