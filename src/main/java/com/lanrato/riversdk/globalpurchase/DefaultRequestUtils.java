package com.lanrato.riversdk.globalpurchase;

/**
 * Google Play orders made in the game: submit and delivery (server-side check and grant).
 */
public class DefaultRequestUtils extends StoreRequestUtils {

    public DefaultRequestUtils() {
        super("google_play/submit", "google_play/callback");
    }
}
