/*
 * Routes ad-attribution events to the one tracker registered under the class asked for. The map is
 * filled once, in the private constructor, with the AppsFlyer, TikTok and Adjust singletons, and
 * nothing else writes to it. onResume is the exception to the routing: it goes to every tracker.
 * The manager itself is a lazily made singleton.
 */
package com.lanrato.riversdk.tracker;

import android.app.Activity;

import com.lanrato.riversdk.EventTrackListener;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ad-attribution trackers by class (AppsFlyer, TikTok, Adjust): events go to the tracker of
 * the class asked for; a class with no tracker reports failure to the listener.
 */
public class TrackerManager {

    private static final String TAG = "TrackerManager";
    private static volatile TrackerManager instance;

    /**
     * Keyed by the exact class object, so a superclass, an interface or a subclass of a tracker's
     * class finds nothing.
     */
    private final Map<Class<?>, AdTracker> trackers = new ConcurrentHashMap<>();

    private TrackerManager() {
        trackers.put(AppsFlyerTracker.class, AppsFlyerTracker.getInstance());
        trackers.put(TiktokTracker.class, TiktokTracker.getInstance());
        trackers.put(AdjustTracker.class, AdjustTracker.getInstance());
    }

    public static TrackerManager getInstance() {
        if (instance == null) {
            synchronized (TrackerManager.class) {
                if (instance == null) {
                    instance = new TrackerManager();
                }
            }
        }
        return instance;
    }

    /**
     * With no listener, a missing tracker is only logged.
     */
    public void trackEvent(Class<?> trackerClass, String eventName, Map<String, Object> values) {
        trackEvent(trackerClass, eventName, values, null);
    }

    public void trackEvent(Class<?> trackerClass, String eventName, Map<String, Object> values, EventTrackListener listener) {
        AdTracker tracker = trackers.get(trackerClass);
        if (tracker == null) {
            LogHelper.w(TAG, "no tracker " + trackerClass + " for " + eventName);
            if (listener != null) {
                // The listener gets the event name and a message naming the class's simple name.
                Map<String, String> info = new HashMap<>();
                info.put("eventName", eventName);
                info.put("msg", "no tracker " + (trackerClass == null ? null : trackerClass.getSimpleName()));
                listener.onEventTrackFailure(info);
            }
            return;
        }
        tracker.trackEvent(eventName, values, listener);
    }

    /** Tells every tracker the game came to the front. */
    public void onResume(Activity activity) {
        // ConcurrentHashMap gives no iteration order, so the trackers may be told in any order.
        for (AdTracker tracker : trackers.values()) {
            tracker.onResume(activity);
        }
    }
}
