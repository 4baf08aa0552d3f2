/*
 * PurchaseHandlerChain implements this by joining the results of each handler's own filter.
 */
package com.lanrato.riversdk.purchasechain2

import com.lanrato.riversdk.core.purchase.model.StorePurchaseData

/**
 * 支付结果过滤器链,返回可以发放的支付结果
 */
interface PurchaseFilterChain {

    fun filterPurchases(purchaseList: List<StorePurchaseData>?): List<StorePurchaseData>?

}
