package com.lanrato.riversdk.tracker;

import android.app.Activity;

import com.lanrato.riversdk.EventTrackListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's AppsFlyer tracker, a wrapper over the AppsFlyer attribution SDK (not served here):
 * it records each event (and each resume) and does nothing else; a listener hears success.
 */
public class AppsFlyerTracker implements AdTracker {

    private static final AppsFlyerTracker INSTANCE = new AppsFlyerTracker();

    private final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());

    public static AppsFlyerTracker getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String eventName, Map<String, Object> values) {
        trackEvent(eventName, values, null);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> values, EventTrackListener listener) {
        recorded.add(eventName + " " + values);
        if (listener != null) {
            Map<String, String> info = new HashMap<>();
            info.put("eventName", eventName);
            listener.onEventTrackSuccess(info);
        }
    }

    @Override
    public void onResume(Activity activity) {
        recorded.add("resume " + (activity == null ? null : activity.getClass().getSimpleName()));
    }

    /** What was recorded, oldest first. */
    public List<String> getRecorded() {
        synchronized (recorded) {
            return new ArrayList<>(recorded);
        }
    }
}
