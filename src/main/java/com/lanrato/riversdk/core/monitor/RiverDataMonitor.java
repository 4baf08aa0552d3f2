package com.lanrato.riversdk.core.monitor;

import com.lanrato.riversdk.common.log.LogHelper;

import org.json.JSONObject;

import java.util.Map;

/**
 * The SDK's event tracking. Each event is a type ("custom_sdk_func", ...), a name and its
 * values; it is written to the SDK log as one JSON line with the time it happened.
 */
public class RiverDataMonitor {
    public static final String TAG = "RiverDataMonitor";

    private static volatile RiverDataMonitor sInstance;

    public static RiverDataMonitor getInstance() {
        if (sInstance == null) {
            synchronized (RiverDataMonitor.class) {
                if (sInstance == null) {
                    sInstance = new RiverDataMonitor();
                }
            }
        }
        return sInstance;
    }

    private static Map<String, Object> purchaseParams(com.lanrato.riversdk.core.purchase.model.PurchaseInfo purchaseInfo,
                                                      Map<String, ?> extra) {
        Map<String, Object> params = new java.util.HashMap<>();
        if (purchaseInfo != null) {
            params.put("productId", purchaseInfo.getProductId());
            params.put("cpOrderId", purchaseInfo.getCpOrderId());
            params.put("cpProductId", purchaseInfo.getCpProductId());
            params.put("serverId", purchaseInfo.getServerId());
            params.put("roleId", purchaseInfo.getRoleId());
            params.put("purchaseType", purchaseInfo.getPurchaseType());
            params.put("channelSource", purchaseInfo.getChannelSource());
        }
        if (extra != null) {
            params.putAll(extra);
        }
        return params;
    }

    /** The game asked for a purchase. */
    public void trackCallPurchase(com.lanrato.riversdk.core.purchase.model.PurchaseInfo purchaseInfo) {
        trackEvent("custom_sdk_func", "call_purchase", purchaseParams(purchaseInfo, null));
    }

    /** The purchase went to a way to pay (e.g. "google"). */
    public void trackConcretePurchase(com.lanrato.riversdk.core.purchase.model.PurchaseInfo purchaseInfo, String payWay) {
        Map<String, Object> extra = new java.util.HashMap<>();
        extra.put("payWay", payWay);
        trackEvent("custom_sdk_func", "concrete_purchase", purchaseParams(purchaseInfo, extra));
    }

    public void trackPurchaseSuccess(com.lanrato.riversdk.core.purchase.model.PurchaseInfo purchaseInfo) {
        trackEvent("custom_sdk_func", "purchase_success", purchaseParams(purchaseInfo, null));
    }

    /** A purchase event of its own name (e.g. an out-of-app purchase delivered). */
    public void trackPurchaseEvent(String eventName, com.lanrato.riversdk.core.purchase.model.PurchaseInfo purchaseInfo,
                                   Map<String, ?> extra) {
        trackEvent("custom_sdk_func", eventName, purchaseParams(purchaseInfo, extra));
    }

    /** A failed purchase in the store it was paid in. */
    public void trackPurchaseFailed(com.lanrato.riversdk.core.purchase.model.PurchaseInfo purchaseInfo,
                                    com.lanrato.riversdk.component.core.model.PlatformInfo.Platform platform, Map<String, ?> extra) {
        Map<String, Object> params = purchaseParams(purchaseInfo, extra);
        params.put("store", platform == null ? "" : platform.publishPlatform());
        trackEvent("custom_sdk_func", "purchase_failed", params);
    }

    public void trackPurchaseFailed(com.lanrato.riversdk.core.purchase.model.PurchaseInfo purchaseInfo, Map<String, ?> extra) {
        trackEvent("sdk_purchase", "purchase_failed", purchaseParams(purchaseInfo, extra));
    }

    public void trackEvent(String eventType, String eventName, Map<String, ?> params) {
        JSONObject event = new JSONObject();
        try {
            event.put("eventType", eventType);
            event.put("eventName", eventName);
            event.put("time", System.currentTimeMillis());
            event.put("params", params == null ? new JSONObject() : new JSONObject(params));
        } catch (Exception e) {
            LogHelper.e(TAG, "trackEvent " + eventName + " failed: " + e);
            return;
        }
        LogHelper.i(TAG, "trackEvent " + event);
    }

    /** A create-character report the server did not take. */
    public void trackCreateCharacterFailed(com.lanrato.riversdk.data.RoleData roleData, int code, String msg) {
        Map<String, Object> params = new java.util.HashMap<>();
        params.put("serverId", roleData == null ? "" : roleData.getServerId());
        params.put("roleId", roleData == null ? "" : roleData.getRoleId());
        params.put("code", code);
        params.put("msg", msg == null ? "" : msg);
        trackEvent("custom_sdk_func", "create_character_failed", params);
    }

    /** An answer that did not decrypt; the key itself is not tracked, only whether there was one. */
    public void trackNetDecryptFailed(String algorithm, String url, String body, String key, String msg) {
        Map<String, Object> params = new java.util.HashMap<>();
        params.put("algorithm", algorithm);
        params.put("url", url);
        params.put("bodyLength", body == null ? 0 : body.length());
        params.put("hasKey", key != null && !key.isEmpty());
        params.put("msg", msg == null ? "" : msg);
        trackEvent("custom_sdk_func", "net_decrypt_failed", params);
    }
}
