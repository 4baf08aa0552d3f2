/*
 * Handles Huawei store purchase payloads by parsing an error code out of the payload's "msg" and
 * rewriting the payload's status code in place. handle parses the message. dispatchResult reports
 * the stage and picks the new status, and applyCallbackParams writes it back.
 */
package com.lanrato.riversdk.handlers

import com.lanrato.riversdk.update.MsgParser
import com.lanrato.riversdk.purchasechain.PurchaseEvent.PurchasePayload

/**
 * 华为渠道单据处理
 * 阶段码不小于 20000 且渠道错误码为 60000 时回调 -1，否则回调 0
 */
class HuaweiStoreUnitedHandler : AbstractUnitedHandler() {
    companion object {
        private const val TAG = "HuaweiStoreUnitedHandler"
        private const val ORDER_CANCEL_CODE = 60000
    }

    /**
     * Returns false and leaves the payload untouched when MsgParser yields null. The incoming
     * status code is treated as the SDK stage code.
     */
    override fun handle(callbackParams: PurchasePayload): Boolean {
        var cbStatusCode = callbackParams.statusCode
        val cbParams = callbackParams.params
        val msg = cbParams["msg"]
        val pair = MsgParser.parse(msg)
        if (pair != null) {
            val errCode = try {
                // A first element that is not a String throws ClassCastException, which the catch
                // also turns into the fallback code.
                val code = pair.first as String
                code.toInt()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                // 错误码解析失败时按 100 处理
                100
            }
            dispatchResult(cbStatusCode, errCode, msg, cbParams, callbackParams)
            return true
        }
        return false
    }

    /**
     * @param sdkStageCode SDK测上报错误阶段
     * @param errCode 渠道平台返回错误码
     * @param msg 渠道平台回传msg
     * @param cbParams 渠道平台回传cbparams
     */
    private fun dispatchResult(
        sdkStageCode: Int, errCode: Int, msg: String?,
        cbParams: Map<String, String>, callbackParams: PurchasePayload
    ) {
        reportStage(sdkStageCode, msg, cbParams)
        // Example: stage 20001 with code 60000 gives -1. Stage 19999 with code 60000, or stage
        // 20001 with code 100, gives 0.
        if (sdkStageCode >= 20000 && errCode == ORDER_CANCEL_CODE) {
            applyCallbackParams(-1, cbParams, callbackParams)
            return
        }
        applyCallbackParams(0, cbParams, callbackParams)
    }

    private fun applyCallbackParams(
        cbStatusCode: Int, cbParams: Map<String, String>,
        callbackParams: PurchasePayload
    ) {
        callbackParams.statusCode = cbStatusCode
        callbackParams.params = cbParams
    }
}
