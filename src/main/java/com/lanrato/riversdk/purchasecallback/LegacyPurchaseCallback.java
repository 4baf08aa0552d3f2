/*
 * Passes each purchase callback to the listener without translating codes. Cancel, error and
 * failure first release the purchase action and then forward the original arguments, and cancel
 * reaches the listener as onCancel.
 */
package com.lanrato.riversdk.purchasecallback;

import com.lanrato.riversdk.actionchain.ActionChain;

import java.util.Map;

/**
 * 兼容旧实现，不对返回码做转换
 */
@Deprecated
public class LegacyPurchaseCallback extends PurchaseCallbackBase {

    /**
     * Uses the base constructor that leaves purchaseAction null, so releasing does nothing while
     * it stays unset.
     */
    public LegacyPurchaseCallback(ActionChain chain, Callback listener) {
        super(chain, listener);
    }

    @Override
    public void onCancel() {
        releasePurchaseAction(-1, "取消", null);
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onError(int errorCode, String msg, Map map) {
        releasePurchaseAction(errorCode, msg, map);
        if (listener != null) {
            listener.onError(errorCode, msg, map);
        }
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        releasePurchaseAction(errorCode, msg, null);
        if (listener != null) {
            listener.onFailure(errorCode, msg);
        }
    }

    @Override
    public void onSuccess(Object appOrderId) {
        // Success does not release the purchase action here.
        if (listener != null) {
            listener.onSuccess(appOrderId);
        }
    }

}
