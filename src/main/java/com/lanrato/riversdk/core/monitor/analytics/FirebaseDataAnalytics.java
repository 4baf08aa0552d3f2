/*
 * Logs events to Firebase Analytics using the application context from RiverSDKApplicationProxy,
 * under the name "Firebase". Both trackEvent forms end in the same logEvent call.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import android.os.Bundle;

import com.lanrato.riversdk.analytics.AnalyticsListener;
import com.lanrato.riversdk.analytics.DataAnalytics;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * Description: 数据分析FireBase封装
 */
class FirebaseDataAnalytics implements DataAnalytics {
    @Override
    public void trackEvent(String eventName, Map<String,Object> session) {
        // 这里只做简单的Firebase数据上传记录。
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(RiverSDKApplicationProxy.getContext());
        // The bundle stays empty, so only the event name reaches Firebase and every session entry
        // is dropped.
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(eventName, bundle) ;
    }

    @Override
    public void trackEvent(String eventName, Map<String,Object> session, AnalyticsListener analyticsListener) {
        // The listener is never invoked.
        trackEvent(eventName, session);
    }

    @Override
    public String getName() {
        return "Firebase";
    }

}
