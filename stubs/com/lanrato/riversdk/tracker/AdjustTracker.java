/*
 * Stand-in for the SDK's Adjust tracker, a wrapper over the Adjust attribution SDK (not served here);
 * see StandInTracker.
 */
package com.lanrato.riversdk.tracker;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Map;

public class AdjustTracker extends StandInTracker {

    private static final AdjustTracker INSTANCE = new AdjustTracker();

    public static AdjustTracker getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String eventName, Map<String, Object> values) {
        trackEvent(eventName, values, null);
    }

    /** A game event under the name the Adjust dashboard gives it. */
    public void trackGameEvent(String eventName, String adjustEventName, Map<String, Object> values) {
        LogHelper.d("AdjustTracker", eventName + "(" + adjustEventName + ") " + values);
    }
}
