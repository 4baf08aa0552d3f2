/*
 * Sends game events through AdjustTracker.trackGameEvent with the SDK event name plus an
 * Adjust-side name taken from the session. Because getName is inherited, this wrapper also reports
 * as "Adjust".
 */
package com.lanrato.riversdk.core.monitor.analytics;

import com.lanrato.riversdk.analytics.AnalyticsListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.tracker.AdjustTracker;

import java.util.Map;

/**
 * Description: 数据分析 Adjust For Game 封装
 */
class AdjustForGameAnalytics extends AdjustAnalytics {

    @Override
    public void trackEvent(String eventName, Map<String,Object> session) {
        // The session must be non-null. A non-String "eventName" value fails the cast, and a
        // missing one is passed on as null.
        String adjustExeventName = (String) session.get("eventName");
        AdjustTracker.getInstance().trackGameEvent(eventName, adjustExeventName, session);
    }

    @Override
    public void trackEvent(String eventName, Map<String,Object> session, AnalyticsListener analyticsListener) {
        LogHelper.w("AdjustForGameDataAnalytics","adjust 上报游戏事件暂不提供上报结果回调");
        String adjustExeventName = (String) session.get("eventName");
        AdjustTracker.getInstance().trackGameEvent(eventName, adjustExeventName, session);
    }
}
