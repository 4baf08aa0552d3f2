/*
 * Holds the display flags of the web page screen and carries them through a Bundle as a
 * Parcelable; IContentView reads it from the "WEBVIEW_OPTIONS" extra and falls back to a new
 * default instance. The parcel constructor must read the five fields in exactly the order
 * writeToParcel writes them.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How WebViewActivity presents a page: a transparent window, no toolbar, back closing the page,
 * no close button, and the animation played when it leaves. Each flag has both a getX() and an
 * isX() reader, as callers read it both ways.
 */
public class WebviewOptions implements Parcelable {

    private boolean transparent;
    /**
     * Defaults to true for a new instance; a parcelled copy takes the written value instead.
     */
    private boolean backToFinish = true;
    private boolean hideToolbar;
    private boolean hideCloseButton;
    /**
     * Stays -1 until setExitAnimId is called.
     */
    private int exitAnimId = -1;

    public WebviewOptions() {
    }

    /**
     * Reads four bytes (any non-zero byte is true) and then one int, matching writeToParcel;
     * reordering one side only would shift every field.
     */
    protected WebviewOptions(Parcel in) {
        transparent = in.readByte() != 0;
        backToFinish = in.readByte() != 0;
        hideToolbar = in.readByte() != 0;
        hideCloseButton = in.readByte() != 0;
        exitAnimId = in.readInt();
    }

    /**
     * Used by Parcel and Bundle.getParcelable to rebuild the options from the written bytes.
     */
    public static final Creator<WebviewOptions> CREATOR = new Creator<WebviewOptions>() {
        @Override
        public WebviewOptions createFromParcel(Parcel in) {
            return new WebviewOptions(in);
        }

        @Override
        public WebviewOptions[] newArray(int size) {
            return new WebviewOptions[size];
        }
    };

    public boolean getTransparent() { return transparent; }
    public boolean isTransparent() { return transparent; }
    public void setTransparent(boolean transparent) { this.transparent = transparent; }

    public boolean getBackToFinish() { return backToFinish; }
    public boolean isBackToFinish() { return backToFinish; }
    public void setBackToFinish(boolean backToFinish) { this.backToFinish = backToFinish; }

    public boolean getHideToolbar() { return hideToolbar; }
    public boolean isHideToolbar() { return hideToolbar; }
    public void setHideToolbar(boolean hideToolbar) { this.hideToolbar = hideToolbar; }

    public boolean getHideCloseButton() { return hideCloseButton; }
    public boolean isHideCloseButton() { return hideCloseButton; }
    public void setHideCloseButton(boolean hideCloseButton) { this.hideCloseButton = hideCloseButton; }

    public int getExitAnimId() { return exitAnimId; }
    public void setExitAnimId(int exitAnimId) { this.exitAnimId = exitAnimId; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag becomes one byte; for example, new options with transparent set give the bytes
        // 1, 1, 0, 0 and then the int -1.
        dest.writeByte((byte) (transparent ? 1 : 0));
        dest.writeByte((byte) (backToFinish ? 1 : 0));
        dest.writeByte((byte) (hideToolbar ? 1 : 0));
        dest.writeByte((byte) (hideCloseButton ? 1 : 0));
        dest.writeInt(exitAnimId);
    }
}
