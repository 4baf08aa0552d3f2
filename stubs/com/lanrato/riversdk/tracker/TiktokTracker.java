/*
 * Stand-in for the SDK's TikTok tracker, a wrapper over the TikTok attribution SDK (not served here);
 * see StandInTracker.
 */
package com.lanrato.riversdk.tracker;

public class TiktokTracker extends StandInTracker {

    private static final TiktokTracker INSTANCE = new TiktokTracker();

    public static TiktokTracker getInstance() {
        return INSTANCE;
    }
}
