/*
 * Message passed along the purchase handler chain. It carries a routing code and a payload holding
 * the platform, status code, result parameters, purchase info, and the callback that receives the
 * final result.
 */
package com.lanrato.riversdk.purchasechain;

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;

import java.util.Map;

public class PurchaseEvent {
    /**
     * Codes read by PurchaseHandler.dispatch. CODE_CALLBACK delivers the result at once, and
     * CODE_FORWARD skips the current handler's decision. Any other value, including the field's
     * default of 0, lets each handler decide through resolveResult.
     */
    public static final int CODE_CALLBACK = 10000;
    public static final int CODE_FORWARD = 10001;
    public int code;
    private PurchasePayload payload;

    public PurchaseEvent(PurchasePayload callbackParams) {
        this.payload = callbackParams;
    }

    public PurchasePayload getPayload() {
        return payload;
    }

    public void setPayload(PurchasePayload callbackParams) {
        this.payload = callbackParams;
    }

    public static class PurchasePayload {
        private String platform;
        private int statusCode;
        private Map<String, String> params;
        /**
         * Called with statusCode and params once a handler delivers the event. While it is null,
         * delivery does nothing.
         */
        private SDKCallback callback;
        private PurchaseInfo purchaseInfo;

        public PurchasePayload() {

        }

        /**
         * This constructor does not set purchaseInfo, so it stays null until setPurchaseInfo is
         * called.
         */
        public PurchasePayload(String platform, int statusCode, Map<String, String> params, SDKCallback callback) {
            this.platform = platform;
            this.statusCode = statusCode;
            this.params = params;
            this.callback = callback;
        }

        public SDKCallback getCallback() {
            return callback;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public String getPlatform() {
            return platform;
        }

        public PurchaseInfo getPurchaseInfo(){
            return purchaseInfo;
        }
        public int getStatusCode() {
            return statusCode;
        }

        public void setCallback(SDKCallback callback) {
            this.callback = callback;
        }

        public void setParams(Map<String, String> params) {
            this.params = params;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setPurchaseInfo(PurchaseInfo purchaseInfo){
            this.purchaseInfo = purchaseInfo;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }
    }
}
