/*
 * Declares what one store's purchase path asks of the server side: the submit and delivery
 * addresses, picked by platform, and the field maps for each request, built from the purchase,
 * product or store data and an extra Bundle.
 */
package com.lanrato.riversdk.purchase;

import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * One store's order submit and delivery: addresses and fields.
 */
public interface GlobalPurchaseRequest {

    String getSubmitURL(Platform platform);

    Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext);

    Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle ext);

    String getDeliverURL(Platform platform);
}
