package com.lanrato.riversdk.purchasehandler;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * What a purchase business tells a resupply about delivering a kept purchase: the server
 * address and the fields for the order it pays.
 */
public interface PurchaseHandler {

    Map<String, String> getDeliverParams(OrderInfo orderInfo, StorePurchaseData storePurchaseData);

    String getDeliverURL(PlatformInfo.Platform platform, String channelSource);
}
