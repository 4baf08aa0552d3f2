/*
 * Launches the store purchase with the queried store details, the order's trans id and the
 * player's uid. It then turns the returned Purchase into the StorePurchaseData that the deliver
 * and consume steps read from the flow.
 */
package com.lanrato.riversdk.purchaseaction;

import com.android.billingclient.api.Purchase;
import com.lanrato.riversdk.actionchain.ActionChain;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchasecallback.PurchaseCallbackBase;
import com.lanrato.riversdk.resupply2.ResupplyPlugin;

/**
 * Opens the store's payment for the product, with the order's trans id as the purchase's
 * profile id. A paid purchase is kept in the resupply database before it is delivered.
 */
public class InAppPurchaseAction extends PurchaseAction {

    public InAppPurchaseAction(PurchaseFlow flow) {
        super(flow.purchaseInfo.getPurchaseType() == 2 ? "SubsPurchaseAction" : "InAppPurchaseAction", flow);
    }

    @Override
    public void execute(final ActionChain chain) {
        String accountId = flow.orderInfo.getUid();
        // The third argument is null. The trans id and uid come from the order step, so
        // flow.orderInfo must be set before this runs.
        flow.billing.launchPurchaseFlow(flow.activity, flow.productDetails.getStoreDetails(), null,
                flow.orderInfo.getTransId(), accountId,
                new PurchaseCallbackBase(this, chain, new PurchaseFlow.StepListener(flow, chain) {
                    @Override
                    protected void onDone(Object result) {
                        Purchase purchase = (Purchase) result;
                        StorePurchaseData data = StorePurchaseData.fromGooglePlay(purchase.getOriginalJson(), purchase.getSignature());
                        // When the store returns no payload, the order's trans id is put in its
                        // place so the kept record still names its order.
                        if (data.getDeveloperPayload().isEmpty()) {
                            data.setDeveloperPayload(flow.orderInfo.getTransId());
                        }
                        flow.purchase = purchase;
                        flow.purchaseData = data;
                        ResupplyPlugin.getInstance().saveStorePurchaseData(data);
                        chain.next();
                    }
                }));
    }
}
