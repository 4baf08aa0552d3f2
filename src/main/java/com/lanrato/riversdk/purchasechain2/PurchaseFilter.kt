/*
 * BasePurchaseHandler implements this by keeping the purchases that its helper's canDeliver
 * accepts.
 */
package com.lanrato.riversdk.purchasechain2

import com.lanrato.riversdk.core.purchase.model.StorePurchaseData

/**
 * 支付结果的过滤器 ,可以自定义过滤条件
 */
interface PurchaseFilter {
    fun filterPurchases(purchaseList: List<StorePurchaseData>?): List<StorePurchaseData>?
}
