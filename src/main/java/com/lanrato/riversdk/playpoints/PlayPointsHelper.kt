/*
 * Recognises Play Points purchases and gives them hash-based ids for the delivery flow from
 * BaseDeliverHelper. A product counts as Play Points when its id starts with 37points_ or appears
 * in the pipe-separated playPointsProductIds setting. handleTestStagePurchases and
 * buildDeveloperPayload both build ids from SignUtils2.hash of the raw purchase data and differ
 * only in prefix.
 */
package com.lanrato.riversdk.playpoints

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.SignUtils2
import com.lanrato.riversdk.purchase.BaseDeliverHelper
import com.lanrato.riversdk.StringUtils

class PlayPointsHelper : BaseDeliverHelper() {

    private val TAG = "PlayPointsPursHelper"
    
    private val PRODUCT_ID_PREFIX: String = "37points_"
    private val ORDER_ID_PREFIX_UPPER: String = "37POINTS_"
    private val ORDER_ID_PREFIX: String = "POINTS_"

    override fun getChannelCode(): String {
        return "2"
    }

    override fun isDuplicateOrder(context: Context?, currentPurchaseData: StorePurchaseData?): Boolean {
        currentPurchaseData?.let {
            val productId = it.getProductId()
            // Any Play Points product is reported as a duplicate, so this result depends only on
            // the product id.
            return isPlayPointsProduct(context, productId)
        }
        // 为空时不进行二次判重
        return false
    }

    /**
     * 测试阶段为 play points 订单生成 orderId
     */
    fun handleTestStagePurchases(purchaseList: List<StorePurchaseData>?) {
        purchaseList?.let {
            if (it.isNotEmpty()) {
                for (dataItem in it) {
                    // Overwrites each item's order id with POINTS_ plus the hash; a null or empty
                    // list changes nothing.
                    val orderId = ORDER_ID_PREFIX + SignUtils2.hash(dataItem.originPurchaseData)
                    dataItem.setOrderId(orderId)
                    LogHelper.i(TAG, "handlePointsPurchasesInTestStage purchaseData:${StringUtils.toJson(dataItem)}")
                }
            }
        }
    }

    fun isPlayPointsProduct(context: Context?, productId: String): Boolean {
        if (StringUtils.isNotEmpty(productId)) {
            // 通过 ProductId 前缀或配置的 id 列表进行区分
            return productId.startsWith(PRODUCT_ID_PREFIX) || loadProductIds(context).contains(productId)
        }
        return false
    }

    override fun buildDeveloperPayload(purchaseData: StorePurchaseData): String {
        // Uses the upper-case 37POINTS_ prefix, unlike the POINTS_ order ids set in the test
        // stage.
        return ORDER_ID_PREFIX_UPPER + SignUtils2.hash(purchaseData.originPurchaseData)
    }

    private fun loadProductIds(context: Context?): List<String> {
        // The settings are read again on every call, so the id list follows the current
        // configuration.
        val playPointsProductIds =
            SDKInformation.getInstance().getRiverSDKSettings(context).playPointsProductIds
        if (StringUtils.isNotEmpty(playPointsProductIds)) {
            // For example, a|b gives [a, b]; an empty setting gives an empty list.
            val ppProductIds = playPointsProductIds!!.split("|")
            LogHelper.i(TAG, "getPlayPointsProductIds found res play points id list:${ppProductIds.joinToString()}")
            return ppProductIds
        }
        return listOf()
    }
}
