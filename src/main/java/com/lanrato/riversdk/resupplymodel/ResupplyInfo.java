package com.lanrato.riversdk.resupplymodel;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * One purchase to deliver again: the store's purchase and the SDK order it pays (null when no
 * order was found for it).
 */
public class ResupplyInfo {

    private final OrderInfo orderInfo;
    private final StorePurchaseData storePurchaseData;

    public ResupplyInfo(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        this.orderInfo = orderInfo;
        this.storePurchaseData = storePurchaseData;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public StorePurchaseData getStorePurchaseData() {
        return storePurchaseData;
    }

    @Override
    public String toString() {
        return "ResupplyInfo{orderInfo=" + orderInfo + ", storePurchaseData=" + storePurchaseData + "}";
    }
}
