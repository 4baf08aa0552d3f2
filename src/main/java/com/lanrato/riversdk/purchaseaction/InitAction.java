/*
 * Connects the billing manager with the business's public key and, once the store answers, moves
 * the chain to the next step; a failure or cancel ends the purchase through the step listener.
 */
package com.lanrato.riversdk.purchaseaction;

import com.lanrato.riversdk.actionchain.ActionChain;
import com.lanrato.riversdk.purchasecallback.PurchaseCallbackBase;

/**
 * Connects to the store's billing service.
 */
public class InitAction extends PurchaseAction {

    public InitAction(PurchaseFlow flow) {
        super(flow.purchaseInfo.getPurchaseType() == 2 ? "SubsInitAction" : "InitAction", flow);
    }

    @Override
    public void execute(final ActionChain chain) {
        flow.billing.init(flow.context, flow.business.getPublicKey(),
                new PurchaseCallbackBase(this, chain, new PurchaseFlow.StepListener(flow, chain) {
                    @Override
                    protected void onDone(Object result) {
                        chain.next();
                    }
                }));
    }
}
