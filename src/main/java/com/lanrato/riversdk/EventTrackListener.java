package com.lanrato.riversdk;

import java.util.Map;

/**
 * Used by ChannelAdapter.trackEvent when a listener is passed.
 */
public interface EventTrackListener {
    /**
     * @param eventInfo event info
     * 当数据上报成功时回调该方法
     */
    void onEventTrackSuccess(Map<String, String> eventInfo);

    /**
     * @param eventInfo event info
     * 当数据上报失败时回调该方法
     */
    void onEventTrackFailure(Map<String, String> eventInfo);
}
