/*
 * BasePurchaseHandler implements these: its handlePurchases calls either reset or deliver, and
 * PurchaseHandlerChain.dispatchError calls onError.
 */
package com.lanrato.riversdk.purchasechain2

import com.lanrato.riversdk.core.purchase.model.StorePurchaseData

/**
 *  支付的回调接口
 * 1,onError当发放时有错误时回调
 * 2,reset在没有可发放的支付结果时调用
 * 3,deliver发放过滤后的支付结果
 */
interface PurchaseCallback {

    fun onError(code: Int, error: String)

    fun reset()

    fun deliver(purchaseList: List<StorePurchaseData>)

}
