/*
 * Asks the business to create the SDK order for the product. The answer is an OrderInfo. It is
 * stamped with the business's purchase mode and becomes flow.orderInfo for the later steps. It is
 * then stored twice, in the resupply database and as the current order in the business's order
 * data store, before the chain continues.
 */
package com.lanrato.riversdk.purchaseaction;

import com.lanrato.riversdk.actionchain.ActionChain;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.purchasecallback.PurchaseCallbackBase;
import com.lanrato.riversdk.resupply2.ResupplyPlugin;

/**
 * Has the server make the order (submit). The order is kept in the resupply database before the
 * store is asked, so a payment whose delivery fails can be delivered later.
 */
public class GetOrderIdAction extends PurchaseAction {

    public GetOrderIdAction(PurchaseFlow flow) {
        this("GetOrderIdAction", flow);
    }

    /**
     * Lets GetOrderIdAsyncAction reuse the step under its own name.
     */
    protected GetOrderIdAction(String name, PurchaseFlow flow) {
        super(name, flow);
    }

    @Override
    public void execute(final ActionChain chain) {
        flow.business.createSdkOrder(flow.activity, flow.purchaseInfo, flow.productDetails, null,
                new PurchaseCallbackBase(this, chain, new PurchaseFlow.StepListener(flow, chain) {
                    @Override
                    protected void onDone(Object result) {
                        OrderInfo orderInfo = (OrderInfo) result;
                        orderInfo.setPurchaseMode(flow.business.getPurchaseMode());
                        flow.orderInfo = orderInfo;
                        ResupplyPlugin.getInstance().saveOrderInfo(orderInfo);
                        // The current order keeps the product, server order id, remark and
                        // purchase type; OrderInfoUtils.clearOrderInfo drops it after a delivery.
                        flow.business.getOrderDataStore().saveCurrentOrder(flow.context, orderInfo.getProductId(),
                                orderInfo.getSdkOrderId(), flow.purchaseInfo.getRemark(), flow.purchaseInfo.getPurchaseType());
                        chain.next();
                    }
                }));
    }
}
