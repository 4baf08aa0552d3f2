/*
 * Queries the store for the one product the purchase names: a subscription for purchase type 2, an
 * in-app product otherwise. It picks the matching details from the answer and keeps them on the
 * flow and, when an order already exists, on the order and its resupply record.
 */
package com.lanrato.riversdk.purchaseaction;

import com.android.billingclient.api.BillingClient;
import com.lanrato.riversdk.actionchain.ActionChain;
import com.lanrato.riversdk.basepurchase.BasePurchaseBusiness;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.purchasecallback.PurchaseCallbackBase;
import com.lanrato.riversdk.resupply2.ResupplyPlugin;

import java.util.Collections;
import java.util.List;

/**
 * Asks the store for the product; its price and currency are written to the order.
 */
public class QueryAction extends PurchaseAction {

    public QueryAction(PurchaseFlow flow) {
        super(flow.purchaseInfo.getPurchaseType() == 2 ? "SubsQueryAction" : "QueryAction", flow);
    }

    @Override
    public void execute(final ActionChain chain) {
        String type = flow.purchaseInfo.getPurchaseType() == 2 ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        flow.billing.queryProducts(flow.context, Collections.singletonList(flow.purchaseInfo.getProductId()), type,
                new PurchaseCallbackBase(this, chain, new PurchaseFlow.StepListener(flow, chain) {
                    @Override
                    protected void onDone(Object result) {
                        PurchaseProductDetails details = null;
                        // Items that toProductDetails cannot convert (null) or whose product id
                        // differs are skipped; if several match, the last one wins.
                        for (Object item : (List<?>) result) {
                            PurchaseProductDetails d = BasePurchaseBusiness.toProductDetails(item);
                            if (d != null && flow.purchaseInfo.getProductId().equals(d.getProductId())) {
                                details = d;
                            }
                        }
                        if (details == null) {
                            // Not found ends the purchase with 10004 and the store's
                            // ITEM_UNAVAILABLE code in brackets in the message. onFailure still
                            // passes the listener's current-step check, since the chain has not
                            // moved.
                            onFailure(10004, "[" + BillingClient.BillingResponseCode.ITEM_UNAVAILABLE + "]product not found");
                            return;
                        }
                        flow.productDetails = details;
                        // With no order yet, the details stay on the flow only; otherwise the
                        // price micros and currency also go to the kept order.
                        if (flow.orderInfo != null) {
                            flow.orderInfo.setProductDetails(details);
                            ResupplyPlugin.getInstance().updateProductDetails(flow.orderInfo.getTransId(), details.getProductId(),
                                    details.getPriceMicros(), details.getCurrencyCode());
                        }
                        chain.next();
                    }
                }));
    }
}
