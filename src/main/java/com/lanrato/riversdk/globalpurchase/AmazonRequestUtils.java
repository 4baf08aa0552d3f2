package com.lanrato.riversdk.globalpurchase;

/**
 * Amazon Appstore orders: submit and delivery.
 */
public class AmazonRequestUtils extends StoreRequestUtils {

    public AmazonRequestUtils() {
        super("amazon/submit", "amazon/callback");
    }
}
