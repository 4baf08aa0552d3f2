package com.lanrato.riversdk.analytics;

import com.lanrato.riversdk.EventTrackListener;

/**
 * The result of an analytics upload. The same callback as EventTrackListener, under the name the
 * analytics wrappers use.
 */
public interface AnalyticsListener extends EventTrackListener {
}
