package com.lanrato.riversdk.purchase;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.dao.OrderDataStore;

import org.json.JSONObject;

/**
 * Helpers around the order kept while a purchase is paid.
 */
public final class OrderInfoUtils {

    private OrderInfoUtils() {
    }

    /**
     * After a delivery: forgets the kept order the server's answer data names.
     */
    public static void clearOrderInfo(JSONObject data) {
        new OrderDataStore().clearCurrentOrder(RiverSDKApplicationProxy.getContext(), data);
    }
}
