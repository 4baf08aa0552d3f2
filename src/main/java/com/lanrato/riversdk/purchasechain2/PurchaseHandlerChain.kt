/*
 * Holds three purchase handlers in a fixed order and sends each call to all of them in that order.
 * dispatchPurchases gives every handler the same full list, and each handler's own filter takes
 * its share. filterPurchases joins what the handlers would accept, and resetAll and dispatchError
 * reach every handler.
 */
package com.lanrato.riversdk.purchasechain2

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.playpoints.PlayPointsHelper
import com.lanrato.riversdk.playpoints.PlayPointsResupplyCallback
import com.lanrato.riversdk.nonconsumable.NonConsumableHelper
import com.lanrato.riversdk.nonconsumable.NonConsumablePurchaseHandler
import com.lanrato.riversdk.purchase.DefaultDeliverHelper

/**
 * 支付责任链,依次交给各个处理器过滤并发放支付结果
 */
class PurchaseHandlerChain : PurchaseFilterChain {
    private val handlers = mutableListOf<BasePurchaseHandler>()

    init {
        // Every broadcast walks the handlers in this insertion order.
        handlers.add(DeliveryPurchaseHandler(DefaultDeliverHelper()))
        handlers.add(PlayPointsResupplyCallback(PlayPointsHelper()))
        handlers.add(NonConsumablePurchaseHandler(NonConsumableHelper()))
    }

    fun getHandlers() = handlers

    fun resetAll() {
        handlers.forEach {
            it.reset()
        }
    }

    /**
     * Null or empty input is returned as it is. toSet removes repeats only within one handler's
     * result, so a purchase accepted by two handlers appears twice: if A keeps [p1, p2] and B
     * keeps [p2], the result is [p1, p2, p2].
     */
    override fun filterPurchases(purchaseList: List<StorePurchaseData>?): List<StorePurchaseData>? {
        if (purchaseList == null || purchaseList.isEmpty()) {
            return purchaseList
        }

        val filterList  = mutableListOf<StorePurchaseData>()
        handlers.forEach {
            val tempList = it.filterPurchases(purchaseList)
            if (tempList != null) {
                filterList.addAll(tempList.toSet())
            }
        }

        return filterList
    }

    fun dispatchError(code: Int, error: String) {
        handlers.forEach {
            it.onError(code, error)
        }
    }

    fun dispatchPurchases(purchaseList: MutableList<StorePurchaseData>, purchaseInfo: PurchaseInfo) {
        handlers.forEach {
            it.handlePurchases(purchaseList, purchaseInfo)
        }
    }

}
