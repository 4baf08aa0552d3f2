package com.lanrato.riversdk.playpoints

import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.feature.FeatureFlags
import com.lanrato.riversdk.purchasechain2.BasePurchaseHandler
import com.lanrato.riversdk.purchase.BaseDeliverHelper
import com.lanrato.riversdk.resupplymodel.ResupplyInfo
import org.json.JSONObject

/**
 * Handles resupply results for Play Points purchases by reporting failures through the helper's
 * trackPurchaseFailed under play_points_purchase. It also runs the test-stage order id step on
 * delivery. The helper passed in must be a PlayPointsHelper, because deliver casts it.
 */
class PlayPointsResupplyCallback(helper: BaseDeliverHelper) : BasePurchaseHandler(helper) {

    override fun onResupplySuccess(resupplyServerResponseData: JSONObject?, resupplyInfo: ResupplyInfo?) {
        resupplyServerResponseData?.let {
            val resultCode = it.optInt("result")
            val msg = it.optString("msg")
            // A missing result reads as 0 through optInt and is tracked as failure 20051; a null
            // response tracks nothing.
            if (resultCode != 1) {
                getHelper().trackPurchaseFailed(
                    "play_points_purchase",
                    resultCode,
                    20051,
                    msg,
                    resupplyInfo?.storePurchaseData,
                    resupplyInfo?.orderInfo
                )
            }
        }
    }

    override fun onResupplyFailure(error: String, resupplyInfo: ResupplyInfo?) {
        getHelper().trackPurchaseFailed(
            "play_points_purchase",
            0,
            20050,
            "[10001]$error",
            resupplyInfo?.storePurchaseData,
            resupplyInfo?.orderInfo
        )
    }

    override fun deliver(purchaseList: List<StorePurchaseData>) {
        val playPointsDeliverHelper = getHelper() as PlayPointsHelper
        // Order ids are set only while the feature flag is on; otherwise delivery does nothing
        // here.
        if (FeatureFlags.isEnabled()) {
            playPointsDeliverHelper.handleTestStagePurchases(purchaseList)
        }
    }
}
