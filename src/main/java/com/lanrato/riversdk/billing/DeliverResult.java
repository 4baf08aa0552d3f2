package com.lanrato.riversdk.billing;

import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import org.json.JSONObject;

/**
 * The server's answer to a delivery: the purchase it was for and the answer's data.
 */
public class DeliverResult {

    private final StorePurchaseData purchaseData;
    private final JSONObject data;

    public DeliverResult(StorePurchaseData purchaseData, JSONObject data) {
        this.purchaseData = purchaseData;
        this.data = data;
    }

    @Override
    public String toString() {
        return "DeliverResult{purchaseData=" + purchaseData + ", data=" + data + "}";
    }
}
