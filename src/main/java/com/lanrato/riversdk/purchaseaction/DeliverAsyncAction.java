package com.lanrato.riversdk.purchaseaction;

/**
 * The delivery of the external purchase mode (sent to the asynchronous path by its business).
 */
public class DeliverAsyncAction extends DeliverAction {

    public DeliverAsyncAction(PurchaseFlow flow) {
        super("DeliverAsyncAction", flow);
    }
}
