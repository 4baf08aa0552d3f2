/*
 * Default helper with channel code "0" that keeps a list of pending store purchases to detect
 * repeats. rememberPendingPurchases gives each purchase an order id if it lacks one and then
 * replaces the list, isDuplicateOrder checks purchases against it, and removePurchase drops
 * entries from it.
 */
package com.lanrato.riversdk.purchase

import android.content.Context

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.SignUtils2
import com.lanrato.riversdk.StringUtils

class DefaultDeliverHelper : BaseDeliverHelper() {

    /**
     * The list stays null until the first non-empty call to rememberPendingPurchases, and the
     * other methods treat null like an empty list.
     */
    private var pendingPurchases: MutableList<StorePurchaseData>? = null

    private val orderPrefix: String = "ORDER37_"

    override fun getChannelCode(): String {
        return "0"
    }

    /**
     * 订单号为空，或该购买已在记录的待处理列表中时返回 true
     */
    override fun isDuplicateOrder(context: Context?, purchaseData: StorePurchaseData?): Boolean {
        // The check uses List.contains, so a match depends on StorePurchaseData equality; a null
        // purchaseData counts as a duplicate only if the list holds null.
        return (purchaseData != null && StringUtils.isEmpty(purchaseData.orderId))
                || (!pendingPurchases.isNullOrEmpty()
                && pendingPurchases!!.contains(purchaseData))
    }

    override fun buildDeveloperPayload(data: StorePurchaseData): String {
        return if (StringUtils.isNotEmpty(data.developerPayload)) {
            data.developerPayload
        } else {
            orderPrefix + SignUtils2.sign(data.originPurchaseData)
        }
    }

    fun removePurchase(purchaseData: StorePurchaseData?) {
        if (!pendingPurchases.isNullOrEmpty())
            pendingPurchases?.remove(purchaseData)
    }

    fun rememberPendingPurchases(purchaseDatas: List<StorePurchaseData>?) {
        LogHelper.d("DefaultPurchaseBusiDeliverHelper", "handleMissPlatformOrderId purchaseDatas=$purchaseDatas")
        if (!purchaseDatas.isNullOrEmpty()) {
            for (purchaseData in purchaseDatas) {
                // The order id is set in place on the caller's objects: platform GOOGLEPLAY gives
                // "GOOGLEPLAY_" followed by the signature, so these purchases no longer fail the
                // empty-order check.
                if (StringUtils.isEmpty(purchaseData.orderId)) {
                    // 缺少订单号时，用平台名和原始购买数据生成一个
                    purchaseData.setOrderId(
                        StringBuilder().append(purchaseData.platform.name)
                            .append('_')
                            .append(SignUtils2.sign(purchaseData.originPurchaseData))
                            .toString()
                    )
                }
                LogHelper.i("DefsPurBusiDeliverHelper",
                    "handleMissPlatformOrderId purchaseData:${StringUtils.toLogString(purchaseData)}")
            }
            // The new list replaces the previous one instead of adding to it, and null or empty
            // input keeps the old list.
            pendingPurchases = purchaseDatas.toMutableList()
        }
    }

}
