package com.lanrato.riversdk.core.popup;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's popup configuration: whether popups come from triggers (TCA mode), the page that
 * shows them, the ads ("adList"), how many may show a day, the least hours between two, after how
 * many seconds a shown popup closes by itself (0 never) and whether "hide for n days" hides all
 * popups (1) or only the one strategy.
 */
public class PopupConfig {
    @SerializedName("tcaMode")
    private int tcaMode;
    private String popupLink;
    @SerializedName("adList")
    private List<PopupAdInfo> adInfoList;
    private int maxTimesInDay = 100;
    private int showInterval;
    private int autoDismiss;
    private int hideWithinDaysGlobal;

    public boolean isTcaMode() { return tcaMode == 1; }

    public String getPopupLink() { return popupLink; }

    public void setPopupLink(String popupLink) { this.popupLink = popupLink; }

    public List<PopupAdInfo> getAdInfoList() { return adInfoList; }

    public int getMaxTimesInDay() { return maxTimesInDay; }

    public int getShowInterval() { return showInterval; }

    public int getAutoDismiss() { return autoDismiss; }

    public boolean hideWithinDaysGlobal() { return hideWithinDaysGlobal == 1; }

    @Override
    public String toString() {
        return "PopupConfig{tcaMode=" + tcaMode + ", popupLink=" + popupLink + ", adInfoList=" + adInfoList
                + ", maxTimesInDay=" + maxTimesInDay + ", autoDismiss=" + autoDismiss + '}';
    }
}
