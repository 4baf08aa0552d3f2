package com.lanrato.riversdk.globalpurchase;

/**
 * Huawei AppGallery orders: submit and delivery.
 */
public class HuaweiRequestUtils extends StoreRequestUtils {

    public HuaweiRequestUtils() {
        super("hms/submit", "hms/callback");
    }
}
