/*
 * Sets up the base purchase flow for the external mode. Its request utilities return the same
 * AsyncRequestUtils whatever the platform or channel source, and its action chain is order id,
 * init, query, in-app purchase, delivery and consume, in that order. Both purchase and the
 * recharge-mode dialog go straight to the store flow after the base checks. Customer service only
 * logs, and the purchase view class path is empty.
 */
package com.lanrato.riversdk.externalpurchase;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.globalpurchase.AsyncRequestUtils;
import com.lanrato.riversdk.globalpurchase.GlobalPurchaseRequestUtils;
import com.lanrato.riversdk.basepurchase.BasePurchaseBusiness;
import com.lanrato.riversdk.purchase.GlobalPurchaseRequest;
import com.lanrato.riversdk.purchaseaction.ConsumeAction;
import com.lanrato.riversdk.purchaseaction.DeliverAsyncAction;
import com.lanrato.riversdk.purchaseaction.GetOrderIdAsyncAction;
import com.lanrato.riversdk.purchaseaction.InAppPurchaseAction;
import com.lanrato.riversdk.purchaseaction.InitAction;
import com.lanrato.riversdk.purchaseaction.PurchaseAction;
import com.lanrato.riversdk.purchaseaction.PurchaseFlow;
import com.lanrato.riversdk.purchaseaction.QueryAction;
import com.lanrato.riversdk.purchasehelper.OrderInfoMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The external purchase mode ("2"): every purchase goes to the store, with no third-party
 * payment choice; orders and deliveries use the server's asynchronous paths.
 */
public class ExternalPurchaseBusiness extends BasePurchaseBusiness {

    private static final String TAG = "ExternalPurchaseBusiness";

    public ExternalPurchaseBusiness() {
        // This replaces the requestUtils field with one built on purchaseDao as it stands after
        // the base constructor.
        requestUtils = new GlobalPurchaseRequestUtils(purchaseDao) {
            // One instance is created with this anonymous subclass and returned by every
            // getRequestUtils call, whatever the arguments.
            private final GlobalPurchaseRequest async = new AsyncRequestUtils();

            @Override
            protected GlobalPurchaseRequest getRequestUtils(Platform platform, String channelSource) {
                return async;
            }
        };
    }

    @Override
    public String getPurchaseMode() {
        // The mode constant from OrderInfoMapper that identifies this business.
        return OrderInfoMapper.MODE_EXTERNAL;
    }

    @Override
    public void purchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback) {
        LogHelper.d(TAG, "purchase purchaseInfo=" + purchaseInfo);
        // checkBeforePurchase runs first, then startGooglePurchase with the same activity and
        // purchase info.
        checkBeforePurchase(activity, purchaseInfo);
        startGooglePurchase(activity, purchaseInfo);
    }

    @Override
    protected List<PurchaseAction> createPurchaseActions(PurchaseFlow flow) {
        // The flow receives the actions in this list order: the asynchronous order id comes first,
        // and asynchronous delivery comes just before consume.
        List<PurchaseAction> actions = new ArrayList<>();
        actions.add(new GetOrderIdAsyncAction(flow));
        actions.add(new InitAction(flow));
        actions.add(new QueryAction(flow));
        actions.add(new InAppPurchaseAction(flow));
        actions.add(new DeliverAsyncAction(flow));
        actions.add(new ConsumeAction(flow));
        return actions;
    }

    @Override
    public void contactCS(Activity activity) {
        LogHelper.i(TAG, "contactCS: the external mode has no customer-service page");
    }

    /**
     * The external mode offers no other way to pay: the purchase goes to the store.
     */
    @Override
    public void showChooseRechargeModeDialog(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback) {
        purchase(activity, purchaseInfo, callback);
    }

    @Override
    public String getPurchaseViewClassPath() {
        // An empty path: this mode names no purchase view class.
        return "";
    }
}
