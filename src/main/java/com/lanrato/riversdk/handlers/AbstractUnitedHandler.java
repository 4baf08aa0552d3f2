package com.lanrato.riversdk.handlers;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.purchasechain.PurchaseEvent.PurchasePayload;

import java.util.HashMap;
import java.util.Map;

/**
 * A store's reading of a failed purchase: handle() returns true when it understood the store's
 * code in the message and set the status (-1 canceled, 0 failed) itself.
 */
public abstract class AbstractUnitedHandler {

    public abstract boolean handle(PurchasePayload callbackParams);

    /**
     * The stage's entry (UnitedStatusCodeStage).
     */
    public boolean handleCallback(PurchasePayload callbackParams) {
        return handle(callbackParams);
    }

    /**
     * Tracks the step code and the store's message of a failure the handler read.
     */
    protected void reportStage(int stageCode, String msg, Map<String, String> params) {
        Map<String, Object> event = new HashMap<>();
        event.put("stageCode", stageCode);
        event.put("msg", msg == null ? "" : msg);
        if (params != null) {
            event.put("purchaseStep", params.get("purchaseStep"));
            event.put("productId", params.get("productId"));
        }
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "purchase_store_error", event);
    }
}
