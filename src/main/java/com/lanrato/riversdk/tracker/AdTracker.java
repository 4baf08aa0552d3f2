package com.lanrato.riversdk.tracker;

import android.app.Activity;

import com.lanrato.riversdk.EventTrackListener;

import java.util.Map;

/** An ad-attribution service's tracker, as TrackerManager holds them. */
public interface AdTracker {

    void trackEvent(String eventName, Map<String, Object> values, EventTrackListener listener);

    /** The game came to the front (session tracking). */
    void onResume(Activity activity);
}
