/*
 * Holds shared delivery logic for purchase helpers: it turns a store purchase into an OrderInfo
 * and reports purchase outcomes to RiverDataMonitor. buildOrderInfo2 fills the caller's
 * PurchaseInfo from the store data, builds product details and asks the subclass for the developer
 * payload; OrderInfoMapper then combines all three. Subclasses supply getChannelCode and
 * buildDeveloperPayload, and canDeliver accepts every purchase unless a subclass overrides it.
 * Both tracking methods build a string-keyed map in which missing order or purchase data becomes
 * an empty string.
 */
package com.lanrato.riversdk.purchase

import android.content.Context

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.purchasehelper.OrderInfoMapper
import com.lanrato.riversdk.dao.OrderDataStore

abstract class BaseDeliverHelper : DeliverHelper {
    companion object {
        private const val TAG = "BaseOOAPBusinessDeliverHelper"
    }

    /**
     * Each helper instance creates its own OrderDataStore, which subclasses reach through
     * getOrderDataStore.
     */
    private val orderDataStore: OrderDataStore = OrderDataStore()

    override fun buildOrderInfo2(
        purchaseInfo: PurchaseInfo,
        purchaseData: StorePurchaseData
    ): OrderInfo {

        // This changes the caller's purchaseInfo in place: the subclass's channel code goes into
        // the reward field, and the platform and product id are copied from the store data, so the
        // caller still sees these values after the call.
        purchaseInfo.setReward(getChannelCode())
        purchaseInfo.setPlatform(purchaseData.platform)
        purchaseInfo.setProductId(purchaseData.productId)

        val details = PurchaseProductDetails(purchaseData.platform)
        details.setProductId(purchaseData.productId)
        // The payload depends only on purchaseData, so this step does not need to run after
        // purchaseInfo is filled.
        val developerPayload = buildDeveloperPayload(purchaseData)

        return OrderInfoMapper.buildOrderInfo(developerPayload, purchaseInfo, details)

    }

    override fun canDeliver(
        context: Context?,
        purchaseData: StorePurchaseData
    ): Boolean {
        return true
    }

    abstract fun buildDeveloperPayload(purchaseData: StorePurchaseData): String

    protected fun getOrderDataStore(): OrderDataStore {
        return orderDataStore
    }

    /**
     * 记录购买成功事件
     */
    fun trackPurchaseSuccess(
        eventName: String,
        purchaseData: StorePurchaseData?,
        orderInfo: OrderInfo?
    ) {
        LogHelper.d(
            TAG,
            "trackPurchaseSuccess eventName=$eventName purchaseData=$purchaseData orderInfo=$orderInfo"
        )
        // A null orderInfo or purchaseData gives "" for the related entries instead of dropping
        // them, so the map always holds all three keys.
        val trackData = hashMapOf<String, Any>(
            Pair(
                "sdkOrderId",
                orderInfo?.sdkOrderId ?: ""
            ),
            Pair(
                "coOrderId",
                purchaseData?.orderId ?: ""
            ),
            Pair(
                "coPurchaseToken",
                purchaseData?.purchaseToken ?: ""
            )
        )
        RiverDataMonitor.getInstance()
            .trackPurchaseEvent(eventName, OrderInfoMapper.toPurchaseInfo(orderInfo), trackData)
    }

    /**
     * 记录购买失败事件
     */
    fun trackPurchaseFailed(
        eventName: String,
        statusCode: Int,
        errorCode: Int,
        errorMsg: String,
        purchaseData: StorePurchaseData?,
        orderInfo: OrderInfo?
    ) {
        LogHelper.d(
            TAG,
            "trackPurchaseFailed eventName=$eventName statusCode=$statusCode errorCode=$errorCode " +
                    "errorMsg=$errorMsg purchaseData=$purchaseData orderInfo=$orderInfo"
        )
        // Status and error codes are stored as strings, and the event name goes only into this
        // map, because the monitor's trackPurchaseFailed call takes no separate event name.
        val trackData = hashMapOf<String, Any>(
            Pair("eventName", eventName),
            Pair("statusCode", statusCode.toString()),
            Pair("errorCode", errorCode.toString()),
            Pair("msg", errorMsg),
            Pair(
                "sdkOrderId",
                orderInfo?.sdkOrderId ?: ""
            ),
            Pair(
                "coOrderId",
                purchaseData?.orderId ?: ""
            ),
            Pair(
                "coPurchaseToken",
                purchaseData?.purchaseToken ?: ""
            )
        )
        // When purchaseData is null, the platform falls back to GOOGLEPLAY.
        RiverDataMonitor.getInstance().trackPurchaseFailed(
            OrderInfoMapper.toPurchaseInfo(orderInfo),
            purchaseData?.platform ?: PlatformInfo.Platform.GOOGLEPLAY,
            trackData
        )
    }

}
