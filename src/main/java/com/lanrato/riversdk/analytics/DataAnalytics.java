package com.lanrato.riversdk.analytics;

import java.util.Map;

/** An analytics service the SDK reports events to (see core.monitor.analytics.AnalyticsProvider). */
public interface DataAnalytics {

    void trackEvent(String eventName, Map<String, Object> session);

    void trackEvent(String eventName, Map<String, Object> session, AnalyticsListener analyticsListener);

    String getName();
}
