package com.lanrato.riversdk.globalpurchase;

/**
 * ONE store orders: submit and delivery (the store's v5 callback).
 */
public class OneStoreRequestUtils extends StoreRequestUtils {

    public OneStoreRequestUtils() {
        super("one_store/submit", "one_store/callback_v5");
    }
}
