/*
 * Delivers one kept purchase, a ResupplyInfo, to the server through the URL and form parameters a
 * PurchaseHandler supplies, blocking until the answer arrives. deliver() raises retryCount before
 * it sends, so the "retry" form field carries the current attempt number, and it stores the answer
 * in lastResult, which isRetryable() then reads. setup() clears both fields so the counting can
 * begin again. Every failure comes back as a ServerResult and never as a thrown exception.
 * Equality and hashing use the name together with the purchase's origin MD5.
 */
package com.lanrato.riversdk.resupplytask;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchasehandler.PurchaseHandler;
import com.lanrato.riversdk.request.NetRequestUtil;
import com.lanrato.riversdk.request.NetResponse;
import com.lanrato.riversdk.resupplycallback.ResupplyCallback;
import com.lanrato.riversdk.resupplymodel.ResupplyInfo;
import com.lanrato.riversdk.resupplymodel.ServerResult;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One delivery of a kept purchase to the server, run synchronously on the resupply thread. Each
 * deliver() counts one attempt; a refused or unsent delivery may be tried again, one the server
 * says was delivered before may not.
 */
public class BaseResupplyHandler {

    private static final String TAG = "BaseResupplyHandler";

    private final String name;
    private final ResupplyInfo resupplyInfo;
    private ResupplyCallback callback;
    private int retryCount;
    private ServerResult lastResult;

    public BaseResupplyHandler(String name, ResupplyInfo resupplyInfo) {
        this.name = name;
        this.resupplyInfo = resupplyInfo;
    }

    /**
     * Starts the attempt count again.
     */
    public void setup() {
        retryCount = 0;
        lastResult = null;
    }

    public ServerResult deliver(PurchaseHandler purchaseHandler) {
        // Raised before sending, so the first deliver() sends "retry" as 1 and the second as 2;
        // setup() puts it back to 0.
        retryCount++;
        lastResult = sendWithRetry(purchaseHandler);
        LogHelper.i(TAG, "deliver " + name + " attempt " + retryCount + " -> " + lastResult);
        return lastResult;
    }

    /**
     * Posts the purchase to the business's delivery address and reads the server's envelope.
     */
    public ServerResult sendWithRetry(PurchaseHandler purchaseHandler) {
        // When resupplyInfo is null or holds no purchase data, no request is made and the result
        // has code -1.
        StorePurchaseData data = resupplyInfo == null ? null : resupplyInfo.getStorePurchaseData();
        if (purchaseHandler == null || data == null) {
            return new ServerResult(-1, "nothing to deliver", null);
        }
        OrderInfo orderInfo = resupplyInfo.getOrderInfo();
        try {
            String url = purchaseHandler.getDeliverURL(data.getPlatform(), orderInfo == null ? null : orderInfo.getChannelSource());
            // Copied into a new map, so adding "retry" does not write into the map the purchase
            // handler returned.
            Map<String, String> params = new HashMap<>(purchaseHandler.getDeliverParams(orderInfo, data));
            params.put("retry", String.valueOf(retryCount));
            NetResponse response = NetRequestUtil.getInstance().doPostRequestSync(url, params);
            // A missing response, or one not marked successful, becomes CODE_NETWORK_ERROR, and
            // its message is prefixed with that code in brackets.
            if (response == null || !response.isSuccess()) {
                return new ServerResult(ServerResult.CODE_NETWORK_ERROR,
                        "[" + ServerResult.CODE_NETWORK_ERROR + "]" + (response == null ? "no response" : response.getMessage()), null);
            }
            // A body that is not valid JSON throws here and is turned into the network-error
            // result below.
            return ServerResult.fromResponse(new JSONObject(response.getBody()));
        } catch (Exception e) {
            LogHelper.e(TAG, "sendWithRetry " + name + " failed: " + e);
            return new ServerResult(ServerResult.CODE_NETWORK_ERROR, "[" + ServerResult.CODE_NETWORK_ERROR + "]" + e.getMessage(), null);
        }
    }

    public ResupplyInfo getResupplyInfo() {
        return resupplyInfo;
    }

    public boolean isRetryable() {
        // True before any attempt, and after a failure whose code is not CODE_ALREADY_DELIVERED; a
        // success or an already-delivered answer stops retries.
        return lastResult == null || (!lastResult.isSuccess() && lastResult.getCode() != ServerResult.CODE_ALREADY_DELIVERED);
    }

    public int getRetryCount() {
        return retryCount;
    }

    public ResupplyCallback getCallback() {
        return callback;
    }

    public void setCallback(ResupplyCallback callback) {
        this.callback = callback;
    }

    public void setResupplyCallback(ResupplyCallback callback) {
        setCallback(callback);
    }

    private String key() {
        StorePurchaseData data = resupplyInfo == null ? null : resupplyInfo.getStorePurchaseData();
        // With no purchase data the MD5 part is empty, so such handlers compare by name alone.
        return name + "|" + (data == null ? "" : data.getOriginMD5());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BaseResupplyHandler)) {
            return false;
        }
        return key().equals(((BaseResupplyHandler) o).key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", retryCount=" + retryCount + ", resupplyInfo=" + resupplyInfo + "}";
    }
}
