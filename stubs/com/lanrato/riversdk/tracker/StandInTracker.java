/*
 * Stand-in base for the SDK's ad-attribution trackers (Adjust, AppsFlyer, TikTok), whose SDKs are
 * not served here: each event and resume is logged and goes no further; a listener hears nothing,
 * as nothing was sent.
 */
package com.lanrato.riversdk.tracker;

import android.app.Activity;

import com.lanrato.riversdk.EventTrackListener;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Map;

public abstract class StandInTracker implements AdTracker {

    private final String tag = getClass().getSimpleName();

    @Override
    public void trackEvent(String eventName, Map<String, Object> values, EventTrackListener listener) {
        LogHelper.d(tag, eventName + " " + values);
    }

    @Override
    public void onResume(Activity activity) {
        LogHelper.d(tag, "resume " + (activity == null ? null : activity.getClass().getSimpleName()));
    }
}
