/*
 * Pairs the base purchase handler with the non-consumable helper. A successful resupply marks its
 * store purchase delivered before tracking success, so later duplicate checks see it. A failure is
 * tracked with code 20050.
 */
package com.lanrato.riversdk.nonconsumable

import com.lanrato.riversdk.purchasechain2.BasePurchaseHandler
import com.lanrato.riversdk.resupplymodel.ResupplyInfo
import org.json.JSONObject

/**
 * Delivers out-of-app purchases of non-consumable products and remembers the delivered ones.
 */
class NonConsumablePurchaseHandler(helper: NonConsumableHelper) : BasePurchaseHandler(helper) {

    override fun onResupplySuccess(result: JSONObject?, resupplyInfo: ResupplyInfo?) {
        (getHelper() as NonConsumableHelper).markDelivered(resupplyInfo?.storePurchaseData)
        getHelper().trackPurchaseSuccess("non_consumable_purchase", resupplyInfo?.storePurchaseData, resupplyInfo?.orderInfo)
    }

    override fun onResupplyFailure(error: String, resupplyInfo: ResupplyInfo?) {
        getHelper().trackPurchaseFailed("non_consumable_purchase", 0, 20050, error,
            resupplyInfo?.storePurchaseData, resupplyInfo?.orderInfo)
    }
}
