package com.lanrato.riversdk.core.popup;

/**
 * One ad of the server's popup configuration: its id, the trigger it belongs to (tcaActionId, or
 * eventName for event popups), the time window it may show in (ms) and how long its page may take
 * to load (ms, 0 for no limit).
 */
public class PopupAdInfo {
    private String popupId;
    private String tcaActionId;
    private String eventName;
    private long adStartTime;
    private long adEndTime;
    private Long timeout;

    public String getPopupId() { return popupId; }

    public String getTcaActionId() { return tcaActionId; }

    public String getEventName() { return eventName; }

    public long getAdStartTime() { return adStartTime; }

    public long getAdEndTime() { return adEndTime; }

    public Long getTimeout() { return timeout; }

    @Override
    public String toString() {
        return "PopupAdInfo{popupId=" + popupId + ", tcaActionId=" + tcaActionId + ", eventName=" + eventName
                + ", adStartTime=" + adStartTime + ", adEndTime=" + adEndTime + ", timeout=" + timeout + '}';
    }
}
