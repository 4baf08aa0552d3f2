/*
 * Store orders pass canDeliver only when they are not pending and have an order id.
 * isDuplicateOrder and markDelivered share one set of order ids held by this helper, so an order
 * marked delivered earlier is reported as a duplicate. A purchase without a developer payload gets
 * one made from "NC_" and a hash of its raw purchase data.
 */
package com.lanrato.riversdk.nonconsumable

import android.content.Context
import com.lanrato.riversdk.SignUtils2
import com.lanrato.riversdk.StringUtils
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.purchase.BaseDeliverHelper

/**
 * Out-of-app purchases of products that are never consumed (owned once, e.g. a subscription):
 * delivered once per store order; an order already delivered is a duplicate.
 */
class NonConsumableHelper : BaseDeliverHelper() {

    /**
     * Order ids marked delivered; every read and write locks on the set itself.
     */
    private val deliveredOrders = mutableSetOf<String>()

    override fun getChannelCode(): String {
        return "1"
    }

    override fun canDeliver(context: Context?, purchaseData: StorePurchaseData): Boolean {
        return !purchaseData.isPendingOrder && StringUtils.isNotEmpty(purchaseData.orderId)
    }

    override fun isDuplicateOrder(context: Context?, purchaseData: StorePurchaseData?): Boolean {
        return purchaseData != null && synchronized(deliveredOrders) { deliveredOrders.contains(purchaseData.orderId) }
    }

    fun markDelivered(purchaseData: StorePurchaseData?) {
        purchaseData?.let { synchronized(deliveredOrders) { deliveredOrders.add(it.orderId) } }
    }

    override fun buildDeveloperPayload(purchaseData: StorePurchaseData): String {
        return if (StringUtils.isNotEmpty(purchaseData.developerPayload)) {
            purchaseData.developerPayload
        } else {
            "NC_" + SignUtils2.hash(purchaseData.originPurchaseData)
        }
    }
}
