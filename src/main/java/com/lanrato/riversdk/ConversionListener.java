package com.lanrato.riversdk;

import java.util.Map;

/**
 * Conversion data arrives as String to Object values, while app-open attribution data arrives as
 * String to String values.
 */
public interface ConversionListener {
    /**
     * Called when the conversion data has been received.
     *
     * @param conversionData A map that contains the conversion data.
     */
    void onConversionDataSuccess(Map<String, Object> conversionData);

    /**
     * Called when the conversion data could not be received.
     *
     * @param s The failure message.
     */
    void onConversionDataFail(String s);

    /**
     * Called with the attribution data when the app is opened.
     *
     * @param attributionData A map that contains the attribution data.
     */
    void onAppOpenAttribution(Map<String, String> attributionData);

    /**
     * Called when the attribution on app open failed.
     *
     * @param s The failure message.
     */
    void onAttributionFailure(String s);
}
