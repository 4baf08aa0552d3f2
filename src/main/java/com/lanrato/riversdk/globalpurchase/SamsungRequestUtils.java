package com.lanrato.riversdk.globalpurchase;

/**
 * Samsung Galaxy Store orders: submit and delivery.
 */
public class SamsungRequestUtils extends StoreRequestUtils {

    public SamsungRequestUtils() {
        super("samsung/submit", "samsung/callback");
    }
}
