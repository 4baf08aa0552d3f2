/*
 * Two ARGB hex colour strings: fully transparent and half-transparent black.
 */
package com.lanrato.riversdk.data;

public class ColorValues {

    /**
     * 透明
     */
    public static final String COLOR_TRANSPARENT = "#00000000";
    /**
     * 半透黑
     */
    public static final String COLOR_TRANSLUCENT_BLACK = "#80000000";
}
