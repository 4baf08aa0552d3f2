/*
 * Stand-in for the SDK's AppsFlyer tracker, a wrapper over the AppsFlyer attribution SDK (not served here);
 * see StandInTracker.
 */
package com.lanrato.riversdk.tracker;

public class AppsFlyerTracker extends StandInTracker {

    private static final AppsFlyerTracker INSTANCE = new AppsFlyerTracker();

    public static AppsFlyerTracker getInstance() {
        return INSTANCE;
    }
}
