/*
 * Abstract base for a store's server requests. Subclasses give the submit and delivery addresses,
 * per platform and optionally per channel source, build each request's fields, and run the
 * requests, which answer through a ResultCallback2. The order data store is passed in once and
 * kept for subclasses, and verifyPurchaseInfo is a shared precondition check a subclass can run
 * before a request.
 */
package com.lanrato.riversdk.purchase;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.callback.ResultCallback2;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.dao.OrderDataStore;

import org.json.JSONObject;

import java.util.Map;

/**
 * The server side of a purchase business: order submit, delivery and third-payment status, with
 * their addresses and fields.
 */
public abstract class PurchaseRequestUtils {

    protected final OrderDataStore purchaseDao;

    public PurchaseRequestUtils(OrderDataStore purchaseDao) {
        this.purchaseDao = purchaseDao;
    }

    /**
     * A request needs the purchase and the store it is paid in.
     */
    protected void verifyPurchaseInfo(PurchaseInfo purchaseInfo) {
        // Throws instead of returning a flag: a null purchase gets IllegalArgumentException first,
        // then a purchase whose platform is null.
        if (purchaseInfo == null) {
            throw new IllegalArgumentException("purchaseInfo is null");
        }
        if (purchaseInfo.getPlatform() == null) {
            throw new IllegalArgumentException("purchaseInfo has no platform");
        }
    }

    public abstract String getSubmitURL(Platform platform);

    /**
     * Overload that also takes the purchase's channel source; getDeliverURL below has the same
     * pair of forms.
     */
    public abstract String getSubmitURL(Platform platform, String channelSource);

    public abstract void getThirdPaymentStatus(Activity activity, PurchaseInfo purchaseInfo, ResultCallback2<JSONObject> callback);

    public abstract Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext);

    /**
     * Asks the server for an order and hands the callback a String. The deliver request below
     * hands back StorePurchaseData instead.
     */
    public abstract void requestServerGetOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails,
                                                 Bundle ext, ResultCallback2<String> callback);

    public abstract Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle ext);

    public abstract void requestServerDeliver(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData purchaseData,
                                              Bundle ext, ResultCallback2<StorePurchaseData> callback);

    public abstract String getDeliverURL(Platform platform);

    public abstract String getDeliverURL(Platform platform, String channelSource);
}
