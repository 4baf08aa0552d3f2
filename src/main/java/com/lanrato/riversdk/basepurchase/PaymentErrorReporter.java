/*
 * Logs a purchase request that failed to reach the server and sends it to RiverDataMonitor as a
 * "payment_error" event in the "custom_sdk_func" group, with the code, message and the purchase's
 * product, order, server and role ids.
 */
package com.lanrato.riversdk.basepurchase;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports purchase requests that did not reach the server (tracked as "payment_error").
 */
public final class PaymentErrorReporter {

    private static final String TAG = "PaymentErrorReporter";

    /**
     * Static use only; the private constructor means no instances are made.
     */
    private PaymentErrorReporter() {
    }

    public static void reportError(PurchaseInfo purchaseInfo, int code, String msg) {
        LogHelper.w(TAG, "reportError code=" + code + " msg=" + msg + " purchaseInfo=" + purchaseInfo);
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("msg", msg == null ? "" : msg);
        // A null purchaseInfo is allowed; each of its fields is then sent as an empty string.
        params.put("productId", purchaseInfo == null ? "" : purchaseInfo.getProductId());
        params.put("cpOrderId", purchaseInfo == null ? "" : purchaseInfo.getCpOrderId());
        params.put("serverId", purchaseInfo == null ? "" : purchaseInfo.getServerId());
        params.put("roleId", purchaseInfo == null ? "" : purchaseInfo.getRoleId());
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "payment_error", params);
    }
}
