package com.lanrato.riversdk.globalpurchase;

/**
 * DMM orders: submit and delivery.
 */
public class DmmRequestUtils extends StoreRequestUtils {

    public DmmRequestUtils() {
        super("dmm_recibo/submit", "dmm_recibo/callback");
    }
}
