/*
 * Calls the business's deliver with the paid purchase data. On success it marks the order
 * delivered (status 1), both in flow.orderInfo and in the resupply database, before moving the
 * chain on.
 */
package com.lanrato.riversdk.purchaseaction;

import com.lanrato.riversdk.actionchain.ActionChain;
import com.lanrato.riversdk.purchasecallback.PurchaseCallbackBase;
import com.lanrato.riversdk.resupply2.ResupplyPlugin;

/**
 * Sends the paid purchase to the server, which checks it with the store and grants the item.
 */
public class DeliverAction extends PurchaseAction {

    public DeliverAction(PurchaseFlow flow) {
        this("DeliverAction", flow);
    }

    /**
     * Named constructor so DeliverAsyncAction can run the same step under its own name.
     */
    protected DeliverAction(String name, PurchaseFlow flow) {
        super(name, flow);
    }

    @Override
    public void execute(final ActionChain chain) {
        flow.business.deliver(flow.activity, flow.purchaseInfo, flow.purchaseData, null,
                new PurchaseCallbackBase(this, chain, new PurchaseFlow.StepListener(flow, chain) {
                    @Override
                    protected void onDone(Object result) {
                        flow.orderInfo.setStatus(1);
                        ResupplyPlugin.getInstance().updateOrderStatus(flow.orderInfo.getTransId(), 1);
                        chain.next();
                    }
                }));
    }
}
