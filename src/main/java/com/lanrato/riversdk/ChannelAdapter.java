/*
 * Contract for a tracking channel: it is initialized with an SdkConfig, receives activity
 * lifecycle callbacks and tracks events, optionally reporting the outcome to an
 * EventTrackListener. It also reports a unique id, its SDK version and its name.
 */
package com.lanrato.riversdk;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public interface ChannelAdapter {

    void init(Context context, SdkConfig config);

    void onCreate(final Activity context);

    void onResume(final Activity context);

    void onPause(final Activity context);

    void onStop(final Activity context);

    void onStart(final Activity context);

    void onDestroy(final Activity context);

    void updateServerUninstallToken(final Context context, final String token);

    void trackEvent(String eventName, Map<String, Object> eventValues);

    void trackEvent(String eventName, Map<String, Object> eventValues, EventTrackListener listener);

    String getUniqueId(Context context);

    void addPublicData(String key, String value);

    String getSDKVersion();

    String getName();
}
