package com.lanrato.riversdk.globalpurchase;

/**
 * Google Play orders of the external purchase mode: the asynchronous submit and delivery paths.
 */
public class AsyncRequestUtils extends StoreRequestUtils {

    public AsyncRequestUtils() {
        super("google_play/submitAsync", "google_play/callbackAsync");
    }
}
