/*
 * Picks, from a list of store purchases, the ones this handler's BaseDeliverHelper can deliver,
 * and passes them on to the handler. handlePurchases is the entry point. It filters the list,
 * calls reset when nothing is left, and otherwise calls deliver and then saves an order record for
 * each kept purchase in ResupplyPlugin. The helper passed to the constructor is the only state,
 * and subclasses reach it through getHelper.
 */
package com.lanrato.riversdk.purchasechain2

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.purchase.BaseDeliverHelper
import com.lanrato.riversdk.resupplycallback.ResupplyCallback
import com.lanrato.riversdk.resupply2.ResupplyPlugin
import com.lanrato.riversdk.StringUtils
import org.json.JSONObject

/**
 * 支付责任链元素的基类
 */
abstract class BasePurchaseHandler(private val helper: BaseDeliverHelper) : PurchaseFilter, PurchaseCallback, ResupplyCallback<JSONObject> {

    /**
     * A null list comes back as null, while an empty list gives a new empty list. A purchase is
     * kept only when helper.canDeliver accepts it against the application context.
     */
    override fun filterPurchases(purchaseList: List<StorePurchaseData>?): List<StorePurchaseData>? {
        if (purchaseList == null) {
            return purchaseList
        }

        val filterList = mutableListOf<StorePurchaseData>()
        if (purchaseList.isNotEmpty()) {
            purchaseList.forEach {
                if (helper.canDeliver(RiverSDKApplicationProxy.getContext(), it)) {
                    filterList.add(it)
                }
            }
        }

        return filterList
    }

    /**
     * These are empty defaults for the callbacks, so a subclass overrides only the ones it reacts
     * to.
     */
    override fun onResupplyCancel() {

    }

    override fun onError(code: Int, error: String) {
    }

    open override fun deliver(purchaseList: List<StorePurchaseData>) {

    }

    override fun reset() {

    }

    /**
     * deliver receives the kept purchases before the loop below sets their developerPayload. With
     * the base filter, the kept items are the same objects as those in purchaseList, so the
     * payload written here also shows in the caller's list.
     */
    open fun handlePurchases(purchaseList: MutableList<StorePurchaseData>, purchaseInfo: PurchaseInfo?) {
        val filterList = filterPurchases(purchaseList)
        LogHelper.i("onFoundPurchases", "${javaClass.simpleName} filterPurchases:${StringUtils.toLogString(filterList)}")
        if (filterList.isNullOrEmpty()) {
            reset()
        } else {
            deliver(filterList)

            filterList.forEach {
                // When purchaseInfo is null, a new PurchaseInfo is made for each purchase.
                val realPurchaseInfo = purchaseInfo ?: PurchaseInfo()
                val orderInfo = helper.buildOrderInfo2(realPurchaseInfo, it)
                it.developerPayload = orderInfo.buildDeveloperPayload()
                ResupplyPlugin.getInstance().saveOrderInfo(orderInfo)
            }

        }

    }

    fun getHelper() = helper

    /**
     * Which kept purchases this handler delivers again (OoapManager): those its helper counts as
     * its own pending or duplicate orders.
     */
    fun getResupplyFilter(): PurchaseFilterKey = PurchaseFilterKey { context, purchaseData -> helper.isDuplicateOrder(context, purchaseData) }

    /**
     * Because this is a fun interface, getResupplyFilter can return it as a lambda, and both
     * arguments may be null.
     */
    fun interface PurchaseFilterKey {
        fun accept(context: android.content.Context?, purchaseData: StorePurchaseData?): Boolean
    }
}
