/*
 * Holds one purchase's fixed inputs (activity, purchase, business, billing manager, game callback)
 * and the results each step writes for the next. Steps give their store or server calls a
 * StepListener, which forwards success to the step and any failure to fail(). succeed() and fail()
 * share the finished flag under the flow's lock, so whichever comes first reports and later calls
 * return silently.
 */
package com.lanrato.riversdk.purchaseaction;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.lanrato.riversdk.actionchain.ActionChain;
import com.lanrato.riversdk.basepurchase.BasePurchaseBusiness;
import com.lanrato.riversdk.billing.BillingManager;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchasecallback.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * The state one store purchase shares between its steps, and its single outcome: the game's
 * callback gets exactly one result, 1 when every step is done, otherwise the failing step's
 * code and message with the step's name (purchaseStep).
 */
public class PurchaseFlow {

    private static final String TAG = "PurchaseFlow";

    public final Activity activity;
    public final Context context;
    public final PurchaseInfo purchaseInfo;
    public final BasePurchaseBusiness business;
    public final BillingManager billing;
    private final SDKCallback callback;

    /**
     * Filled in as the chain runs: productDetails by the query, orderInfo by the order step, and
     * purchase and purchaseData by the payment. Each is null until its step has succeeded.
     */
    public PurchaseProductDetails productDetails;
    public OrderInfo orderInfo;
    public Purchase purchase;
    public StorePurchaseData purchaseData;

    /**
     * Read and set only while holding the flow's lock, through isFinished, succeed and fail.
     */
    private boolean finished;

    public PurchaseFlow(Activity activity, PurchaseInfo purchaseInfo, BasePurchaseBusiness business,
                        BillingManager billing, SDKCallback callback) {
        this.activity = activity;
        // A null activity gives a null context instead of throwing here.
        this.context = activity == null ? null : activity.getApplicationContext();
        this.purchaseInfo = purchaseInfo;
        this.business = business;
        this.billing = billing;
        this.callback = callback;
    }

    public synchronized boolean isFinished() {
        return finished;
    }

    /**
     * Builds the result fields from the purchase plus whatever the steps have reached. With no
     * order yet, sdkOrderId and sdkTransId are empty strings, and coOrderId stays empty until the
     * payment step has stored purchase data.
     */
    private Map<String, String> resultParams(String step) {
        Map<String, String> params = new HashMap<>();
        params.put("purchaseStep", step);
        params.put("productId", purchaseInfo.getProductId());
        params.put("cpOrderId", purchaseInfo.getCpOrderId());
        params.put("cpProductId", purchaseInfo.getCpProductId());
        params.put("remark", purchaseInfo.getRemark());
        params.put("channelSource", purchaseInfo.getChannelSource());
        params.put("activityId", purchaseInfo.getActivityId());
        params.put("tcaActionId", purchaseInfo.getTcaActionId());
        params.put("deepLinkId", purchaseInfo.getDeepLinkId());
        params.put("sdkOrderId", orderInfo == null ? "" : orderInfo.getSdkOrderId());
        params.put("sdkTransId", orderInfo == null ? "" : orderInfo.getTransId());
        params.put("coOrderId", purchaseData == null ? "" : purchaseData.getOrderId());
        return params;
    }

    public void succeed() {
        // Only the check and set of the flag are locked. The callback runs after the lock is
        // released, so a second succeed or fail arriving meanwhile returns at once.
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
        }
        Map<String, String> params = resultParams("complete");
        params.put("msg", "SUCCESS");
        LogHelper.i(TAG, "purchase done " + params);
        if (callback != null) {
            callback.onResult(1, params);
        }
    }

    /**
     * Ends the purchase with the failing step's code. ext (EXT_MSG) is the step's own code for a
     * cancel.
     */
    public void fail(ActionChain chain, int code, String msg, Map<?, ?> extras) {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
        }
        // The step name comes from the chain's current step, or "unknown" with no chain; a null
        // msg becomes an empty string.
        Map<String, String> params = resultParams(chain == null ? "unknown" : chain.currentName());
        params.put("msg", msg == null ? "" : msg);
        // Only an EXT_MSG entry is copied from the extras, as text under ext; other entries are
        // dropped.
        if (extras != null && extras.get("EXT_MSG") != null) {
            params.put("ext", String.valueOf(extras.get("EXT_MSG")));
        }
        LogHelper.w(TAG, "purchase failed code=" + code + " " + params);
        if (callback != null) {
            callback.onResult(code, params);
        }
    }

    /**
     * The listener one step gives its store or server call (wrapped in PurchaseCallbackBase,
     * which maps the code by step). A late answer of a step the chain has left is ignored.
     */
    public abstract static class StepListener implements Callback {
        private final PurchaseFlow flow;
        private final ActionChain chain;
        /**
         * The chain position when the listener was made, so the listener has to be created inside
         * the step's execute, while that step is current.
         */
        private final int index;

        protected StepListener(PurchaseFlow flow, ActionChain chain) {
            this.flow = flow;
            this.chain = chain;
            this.index = chain.currentIndex;
        }

        /**
         * An answer counts only while the flow is unfinished and the chain has not moved. For
         * example, a listener made at index 3 drops an answer that arrives after chain.next()
         * moved to 4.
         */
        private boolean current() {
            return !flow.isFinished() && chain.currentIndex == index;
        }

        protected abstract void onDone(Object result);

        @Override
        public void onSuccess(Object result) {
            if (current()) {
                onDone(result);
            }
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            if (current()) {
                flow.fail(chain, errorCode, msg, null);
            }
        }

        @Override
        public void onError(int errorCode, String msg, Map map) {
            if (current()) {
                flow.fail(chain, errorCode, msg, map);
            }
        }

        @Override
        public void onCancel() {
            if (current()) {
                // A cancel is reported as code -1 with message "canceled" and no extras.
                flow.fail(chain, -1, "canceled", null);
            }
        }
    }
}
