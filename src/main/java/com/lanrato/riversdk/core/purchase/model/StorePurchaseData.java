package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.SignUtils2;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

import org.json.JSONObject;

/**
 * One purchase as a store reported it, store-neutral. originPurchaseData is the store's raw JSON
 * (kept, signed and sent to the server on delivery); its MD5 is the purchase's key.
 * developerPayload is the trans id of the SDK order it pays. consumeStatus "1" once the store
 * consumed it; purchaseState 2 is a pending (not yet paid) purchase.
 */
public class StorePurchaseData {

    public static final String CONSUMED = "1";
    public static final String NOT_CONSUMED = "0";
    public static final int STATE_PENDING = 2;

    private String orderId = "";
    private String purchaseToken = "";
    private String productId = "";
    private String developerPayload = "";
    private String originPurchaseData = "";
    private String signature = "";
    private PlatformInfo.Platform platform = PlatformInfo.Platform.GOOGLEPLAY;
    private String consumeStatus = NOT_CONSUMED;
    private int purchaseState = 1;
    private String timestamp = "";
    private String purchaseTime = "";

    /**
     * From a Play Billing purchase's JSON and signature: order id, token, first product, purchase
     * time and state; the payload from the obfuscated profile id the purchase was started with.
     */
    public static StorePurchaseData fromGooglePlay(String originalJson, String signature) {
        StorePurchaseData data = new StorePurchaseData();
        data.setOriginPurchaseData(originalJson);
        data.setSignature(signature);
        data.setPlatform(PlatformInfo.Platform.GOOGLEPLAY);
        try {
            JSONObject json = new JSONObject(originalJson);
            data.setOrderId(json.optString("orderId"));
            data.setPurchaseToken(json.optString("purchaseToken", json.optString("token")));
            String product = json.optString("productId");
            if (product.isEmpty() && json.optJSONArray("productIds") != null && json.optJSONArray("productIds").length() > 0) {
                product = json.optJSONArray("productIds").optString(0);
            }
            data.setProductId(product);
            data.setPurchaseTime(String.valueOf(json.optLong("purchaseTime")));
            data.setTimestamp(data.getPurchaseTime());
            // Play sends 0 purchased, 4 pending; kept here as 1 purchased, 2 pending.
            data.setPurchaseState(json.optInt("purchaseState", 0) == 4 ? STATE_PENDING : 1);
            data.setDeveloperPayload(json.optString("obfuscatedProfileId", json.optString("developerPayload")));
        } catch (Exception e) {
            // not JSON: the purchase stays invalid
        }
        return data;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getOriginPurchaseData() {
        return originPurchaseData;
    }

    public void setOriginPurchaseData(String originPurchaseData) {
        this.originPurchaseData = originPurchaseData;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOriginMD5() {
        return SignUtils2.md5(originPurchaseData == null ? "" : originPurchaseData);
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public String getConsumeStatus() {
        return consumeStatus;
    }

    public void setConsumeStatus(String consumeStatus) {
        this.consumeStatus = consumeStatus;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public boolean isConsumed() {
        return CONSUMED.equals(consumeStatus);
    }

    public boolean isPendingOrder() {
        return purchaseState == STATE_PENDING;
    }

    /**
     * A purchase with its raw data and an order id or token to find it by.
     */
    public boolean isValid() {
        return originPurchaseData != null && !originPurchaseData.isEmpty()
                && ((orderId != null && !orderId.isEmpty()) || (purchaseToken != null && !purchaseToken.isEmpty()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StorePurchaseData)) {
            return false;
        }
        return getOriginMD5().equals(((StorePurchaseData) o).getOriginMD5());
    }

    @Override
    public int hashCode() {
        return getOriginMD5().hashCode();
    }

    @Override
    public String toString() {
        return "StorePurchaseData{orderId=" + orderId + ", productId=" + productId + ", developerPayload=" + developerPayload
                + ", consumeStatus=" + consumeStatus + ", purchaseState=" + purchaseState + ", platform=" + platform + "}";
    }
}
