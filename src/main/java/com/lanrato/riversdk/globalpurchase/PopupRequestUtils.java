package com.lanrato.riversdk.globalpurchase;

/**
 * Google Play orders started from a popup or deep-link popup: their own submit path, the usual delivery.
 */
public class PopupRequestUtils extends StoreRequestUtils {

    public PopupRequestUtils() {
        super("google_play/submit_popup", "google_play/callback");
    }
}
