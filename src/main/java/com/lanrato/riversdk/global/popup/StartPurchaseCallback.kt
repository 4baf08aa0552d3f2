/*
 * Receives the outcome of a purchase started from a popup page. It records a success with
 * RiverDataMonitor when statusCode is 1, then returns the result map to the page through
 * callbackToJS with a "result" entry added.
 */
package com.lanrato.riversdk.global.popup

import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.GsonProvider

class StartPurchaseCallback(val purchaseInfo: PurchaseInfo, val method: GlobalSDKPopupJSMethod, val callbackMethod: String): SDKCallback() {

    override fun onResult(statusCode: Int, params: MutableMap<String, String?>?) {
        if(statusCode== 1) {
            //  RiverDataMonitor 购买成功统计
            RiverDataMonitor.getInstance().trackPurchaseSuccess(purchaseInfo)
        }
        // With null params the page gets no callback. Otherwise "result" overwrites any existing
        // entry with the status code string.
        if(params!=null) {
            params.put("result", statusCode.toString())
            val callParams = GsonProvider.getGson().toJson(params)
            method.callbackToJS("startInAppPurchase", callbackMethod, callParams)
        }
    }

}
