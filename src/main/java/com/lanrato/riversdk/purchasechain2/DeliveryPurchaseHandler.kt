/*
 * Records delivered purchases as pending on the helper and removes a record once its resupply
 * succeeds. The helper must be a DefaultDeliverHelper, because both overrides cast it and any
 * other BaseDeliverHelper makes the cast throw.
 */
package com.lanrato.riversdk.purchasechain2

import com.lanrato.riversdk.resupplymodel.ResupplyInfo
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.purchase.BaseDeliverHelper
import com.lanrato.riversdk.purchase.DefaultDeliverHelper
import org.json.JSONObject

/**
 * 发放时记住待处理的购买记录，补单成功后再移除
 */
class DeliveryPurchaseHandler(helper: BaseDeliverHelper) : BasePurchaseHandler(helper) {
    override fun deliver(purchaseList: List<StorePurchaseData>) {
        (getHelper() as DefaultDeliverHelper).rememberPendingPurchases(purchaseList)
    }

    /**
     * A failure leaves the pending record in place.
     */
    override fun onResupplyFailure(error: String, resupplyInfo: ResupplyInfo?) {
    }

    /**
     * A null resupplyInfo passes null to removePurchase, which then removes nothing.
     */
    override fun onResupplySuccess(t: JSONObject?, resupplyInfo: ResupplyInfo?) {
        (getHelper() as DefaultDeliverHelper).removePurchase(resupplyInfo?.storePurchaseData)
    }

}
