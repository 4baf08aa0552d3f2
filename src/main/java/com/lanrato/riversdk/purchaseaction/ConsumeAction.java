/*
 * Store step that consumes or acknowledges flow.purchase. Only after the store confirms does it
 * mark the purchase data consumed, update and then remove its resupply record, and advance the
 * chain.
 */
package com.lanrato.riversdk.purchaseaction;

import com.android.billingclient.api.Purchase;
import com.lanrato.riversdk.actionchain.ActionChain;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchasecallback.PurchaseCallbackBase;
import com.lanrato.riversdk.resupply2.ResupplyPlugin;

/**
 * Consumes the delivered purchase in the store (a subscription is acknowledged instead), so it
 * can be bought again; a finished order leaves the resupply database.
 */
public class ConsumeAction extends PurchaseAction {

    public ConsumeAction(PurchaseFlow flow) {
        // Purchase type 2 takes the acknowledge path below, and the step's name follows it.
        super(flow.purchaseInfo.getPurchaseType() == 2 ? "AcknowledgeAction" : "ConsumeAction", flow);
    }

    @Override
    public void execute(final ActionChain chain) {
        // The step listener ignores a late answer: onDone runs only while this step is still
        // current and the flow is unfinished, so the resupply record changes only for a consume
        // the store confirmed for this step.
        PurchaseCallbackBase listener = new PurchaseCallbackBase(this, chain, new PurchaseFlow.StepListener(flow, chain) {
            @Override
            protected void onDone(Object result) {
                StorePurchaseData data = flow.purchaseData;
                data.setConsumeStatus(StorePurchaseData.CONSUMED);
                ResupplyPlugin.getInstance().updateConsumeStatus(data);
                ResupplyPlugin.getInstance().removeOrderAndPurchaseData(data);
                chain.next();
            }
        });
        Purchase purchase = flow.purchase;
        if (flow.purchaseInfo.getPurchaseType() == 2) {
            flow.billing.acknowledgePurchase(flow.context, purchase, listener);
        } else {
            flow.billing.consumePurchase(flow.context, purchase, listener);
        }
    }
}
