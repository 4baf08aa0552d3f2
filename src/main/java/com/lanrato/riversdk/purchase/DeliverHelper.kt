/*
 * Defines what a delivery helper must provide: building an OrderInfo from store purchase data,
 * detecting duplicate orders, deciding whether a purchase may be delivered, and reporting its
 * channel code.
 */
package com.lanrato.riversdk.purchase

import android.content.Context

import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData

interface DeliverHelper {

    fun buildOrderInfo2(
        purchaseInfo: PurchaseInfo,
        purchaseData: StorePurchaseData
    ): OrderInfo

    fun isDuplicateOrder(context: Context?, purchaseData: StorePurchaseData?): Boolean

    fun canDeliver(
        context: Context?,
        purchaseData: StorePurchaseData
    ): Boolean

    fun getChannelCode(): String
}
