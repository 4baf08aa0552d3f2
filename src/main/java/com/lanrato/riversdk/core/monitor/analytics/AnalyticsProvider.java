package com.lanrato.riversdk.core.monitor.analytics;

import com.lanrato.riversdk.analytics.DataAnalytics;

/**
 * Description: 数据分析相关的三方SDK封装代理
 */
public final class AnalyticsProvider {

    //AppFlyer
    public static final DataAnalytics APPSFLYER = new AppsFlyerAnalytics();

    //Firebase
    public static final DataAnalytics FIREBASE = new FirebaseDataAnalytics();

    //Adjust
    public static final DataAnalytics ADJUST = new AdjustAnalytics();

    //Adjust For Game
    public static final DataAnalytics ADJUST_FOR_GAME = new AdjustForGameAnalytics();

    //TIKTOK
    public static final DataAnalytics TIKTOK = new TiktokDataAnalytics();

}
