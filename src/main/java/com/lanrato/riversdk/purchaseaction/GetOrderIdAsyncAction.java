package com.lanrato.riversdk.purchaseaction;

/**
 * The order submit of the external purchase mode (the server makes the order asynchronously;
 * its business sends it to the asynchronous path).
 */
public class GetOrderIdAsyncAction extends GetOrderIdAction {

    public GetOrderIdAsyncAction(PurchaseFlow flow) {
        super("GetOrderIdAsyncAction", flow);
    }
}
