/*
 * Sends purchase server requests (order creation, delivery and third-party payment status) through
 * a GlobalPurchaseRequest chosen by payment platform and channel source. Every URL and parameter
 * lookup goes through getRequestUtils, which creates one implementation per channel source and
 * caches it. The URL and params for a purchase therefore come from the same cached instance. Each
 * request method builds its params, launches a GlobalScope coroutine on Dispatchers.Main, posts to
 * the server and maps the JSON reply onto the ResultCallback2: result 1 calls onSuccess, any other
 * value calls onFailure, a CoroutineNetException calls onError with 10001, and a null reply calls
 * nothing. The shared state is the cache plus the most recently created instance kept in
 * requestUtils.
 */
package com.lanrato.riversdk.globalpurchase

import android.app.Activity
import android.os.Bundle
import android.util.ArrayMap

import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils.CoroutineNetException
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.dao.OrderDataStore
import com.lanrato.riversdk.purchase.GlobalPurchaseRequest
import com.lanrato.riversdk.purchase.OrderInfoUtils
import com.lanrato.riversdk.purchase.PurchaseRequestUtils
import com.lanrato.riversdk.SignUtils2
import com.lanrato.riversdk.domain.DomainUrls
import com.lanrato.riversdk.TimeUtils2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

open class GlobalPurchaseRequestUtils(purchaseDao: OrderDataStore) : PurchaseRequestUtils(purchaseDao) {
    companion object {
        private const val TAG = "GlobalPurchaseReqUtils"

        init {
            LogHelper.d("GlobalPurchaseRequestUtils", "<clinit>")
        }
    }

    /**
     * Holds the instance most recently created by getRequestUtils, not the one most recently
     * returned, so after a cache hit it can belong to another channel source.
     */
    private var requestUtils: GlobalPurchaseRequest? = null
    /**
     * Keyed only by channel source, with null stored as "0"; the 2 is an initial capacity, not a
     * limit.
     */
    private val requestUtilsCache = ArrayMap<String, GlobalPurchaseRequest>(2) // channelSource -> GlobalPurchaseRequest

    /**
     * 获取当前的请求发起工具
     *
     * @return GlobalPurchaseRequest
     */
    protected fun getCurrentRequestUtils(): GlobalPurchaseRequest? {
        LogHelper.d("GlobalPurchaseRequestUtils", "getIRequestUtils")
        // Returns null until getRequestUtils has created an instance or setRequestUtils has
        // assigned one.
        return requestUtils
    }

    /**
     * 获取向服务器请求订单号的地址
     *
     * @param platform 支付平台
     * @return 向服务器请求订单号的地址
     */
    override fun getSubmitURL(platform: Platform): String {
        LogHelper.d("GlobalPurchaseRequestUtils", "getSubmitURL platform=$platform")
        // Uses the default key "0", so it shares the cache entry with calls whose channelSource is
        // null or "0".
        return getRequestUtils(platform, "0").getSubmitURL(platform)
    }

    /**
     * 设置请求发起类
     *
     * @param requestUtils 请求发起类
     */
    protected fun setRequestUtils(requestUtils: GlobalPurchaseRequest?) {
        LogHelper.d("GlobalPurchaseRequestUtils", "setIRequestUtils <set-?>=$requestUtils")
        // Only replaces the current-instance pointer. getRequestUtils keeps reading the cache, so
        // this does not change which instance serves later URL or param lookups.
        this.requestUtils = requestUtils
    }

    override fun getSubmitURL(platform: Platform, channelSource: String?): String {
        LogHelper.d("GlobalPurchaseRequestUtils", "getSubmitURL platform=$platform channelSource=$channelSource")
        return getRequestUtils(platform, channelSource).getSubmitURL(platform)
    }

    /**
     * 根据底层复制情况实现请求发起工具
     *
     * @param platform      支付的平台
     * @param channelSource 请求参数所属渠道 （默认 或 popup）
     * @return [GlobalPurchaseRequest]实例
     */
    protected open fun getRequestUtils(platform: Platform, channelSource: String?): GlobalPurchaseRequest {
        LogHelper.d("GlobalPurchaseRequestUtils", "getRequestUtils platform=$platform channelSource=$channelSource")

        // A null channel source and "0" map to the same cache entry.
        val source = channelSource ?: "0"
        // The platform matters only when a source is first seen. If ONESTORE is requested first
        // with source "0", a later call with another platform and source "0" gets that same
        // OneStoreRequestUtils instance.
        if (requestUtilsCache[source] == null) {
            val utils = when (platform) {
                Platform.ONESTORE -> OneStoreRequestUtils()
                Platform.DMM -> DmmRequestUtils()
                Platform.HUAWEI -> HuaweiRequestUtils()
                Platform.AMAZON -> AmazonRequestUtils()
                Platform.SAMSUNG -> SamsungRequestUtils()
                else -> {
                    // Platforms without a dedicated implementation are split by channel: "popup"
                    // and "deepLinkPopup" get PopupRequestUtils, and every other source, including
                    // "0", gets DefaultRequestUtils.
                    when (source) {
                        "popup", "deepLinkPopup" -> PopupRequestUtils()
                        else -> DefaultRequestUtils()
                    }
                }
            }
            requestUtils = utils
            requestUtilsCache[source] = utils
        }
        // The entry was stored above whenever it was absent, so the non-null assertion holds.
        return requestUtilsCache[source]!!
    }

    /**
     * 获取三方支付状态
     *
     * @param activity     Activity实例
     * @param purchaseInfo 购买信息
     * @param callback     获取三方状态回调
     */
    override fun getThirdPaymentStatus(activity: Activity?, purchaseInfo: PurchaseInfo, callback: ResultCallback2<JSONObject?>) {
        LogHelper.d("GlobalPurchaseRequestUtils", "getThirdPaymentStatus activity=$activity purchaseInfo=$purchaseInfo callback=$callback")
        // Runs on the caller's thread before the coroutine is launched, ahead of any config reads
        // or network work.
        verifyPurchaseInfo(purchaseInfo)

        val timeStamp = TimeUtils2.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val model = SDKInformation.getInstance().deviceModel
        val netType = SDKInformation.getInstance().connectionType
        // The signature covers these values concatenated in this exact order with no separators.
        // For example, secretKey "k", gameId "7", serverId "s1", roleLevel "30", model "M",
        // netType "WIFI", productId "p" and timeStamp "1700" give "k7s130MWIFIp1700". Reordering
        // the appends changes the sign the server sees.
        val s = StringBuilder()
                .append(secretKey)
                .append(gameId)
                .append(purchaseInfo.serverId)
                .append(purchaseInfo.roleLevel)
                .append(model)
                .append(netType)
                .append(purchaseInfo.productId)
                .append(timeStamp)
                .toString()
        // Only the values concatenated above feed the signature. gameCode, role, account,
        // currency, money, description and cp ids go as plain entries next to sign; the Bundle
        // holds 15 entries.
        val params = Bundle(16).apply {
            putString("gameId", gameId)
            putString("serverId", purchaseInfo.serverId)
            putString("roleLevel", purchaseInfo.roleLevel)
            putString("gameCode", gameCode)
            putString("timeStamp", timeStamp)
            putString("roleId", purchaseInfo.roleId)
            putString("roleName", purchaseInfo.roleName)
            putString("productId", purchaseInfo.productId)
            putString("loginAccount", purchaseInfo.loginAccount)
            putString("tagCurrency", purchaseInfo.tagCurrency)
            putString("tagMoney", purchaseInfo.tagMoney)
            putString("productDesc", purchaseInfo.productDesc)
            putString("cpOrderId", purchaseInfo.cpOrderId)
            putString("cpProductId", purchaseInfo.cpProductId)
            putString("sign", SignUtils2.sign(s))
        }

        // 请求在 Dispatchers.Main 中发起
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val url = DomainUrls.getThirdPaymentStatusURL()
                val entity = RequestEntity.obtain(params)
                val result = CoroutineNetRequestUtils.postRequestServer(url, entity) as JSONObject?
                result?.let {
                    // optInt gives 0 when "result" is missing, which leads to onFailure. optString
                    // gives an empty message when "msg" is missing.
                    if (it.optInt("result") == 1) // 请求成功
                        callback.onSuccess(1, it.optJSONObject("data"))
                    else
                        callback.onFailure(0, it.optString("msg"))
                }
            } catch (e: CoroutineNetException) {
                LogHelper.e(TAG, "doGetThirdPaymentStatus error! msg = ${e.message}")
                callback.onError(10001, e.message)
            }
        }
    }

    /**
     * 提交服务器的参数
     *
     * @param purchaseInfo   购买信息
     * @param productDetails 商品信息
     * @param ext            其他参数，主要用于底层实现区分的参数
     * @return 提交服务器参数
     */
    override fun getSubmitParams(purchaseInfo: PurchaseInfo, productDetails: PurchaseProductDetails?, ext: Bundle?): Map<String, String> {
        LogHelper.d("GlobalPurchaseRequestUtils", "getSubmitParams purchaseInfo=$purchaseInfo productDetails=$productDetails ext=$ext")
        val platform = purchaseInfo.platform
        return getRequestUtils(platform, purchaseInfo.channelSource).getSubmitParams(purchaseInfo, productDetails, ext)
    }

    /**
     * 向服务器请求支付参数
     *
     * @param activity       Activity实例
     * @param purchaseInfo   购买信息
     * @param productDetails 商品详情信息
     * @param ext            其他参数，供底层区分使用的参数
     * @param callback       请求服务器回调
     */
    override fun requestServerGetOrderId(activity: Activity?, purchaseInfo: PurchaseInfo, productDetails: PurchaseProductDetails?, ext: Bundle?, callback: ResultCallback2<String>) {
        LogHelper.d("GlobalPurchaseRequestUtils", "getSDKOrderId activity=$activity purchaseInfo=$purchaseInfo productDetails=$productDetails ext=$ext callback=$callback")
        verifyPurchaseInfo(purchaseInfo)

        // 请求在 Dispatchers.Main 中发起
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val platform = purchaseInfo.platform
                // URL and params are computed inside the coroutine with the same channelSource, so
                // both come from the same cached GlobalPurchaseRequest.
                val url = getSubmitURL(platform, purchaseInfo.channelSource)
                val params = getSubmitParams(purchaseInfo, productDetails, ext)
                val result = CoroutineNetRequestUtils.postRequestServer(url, params) as JSONObject?
                result?.run {
                    if (optInt("result") == 1) { // 请求成功
                        val data = optJSONObject("data")
                        // If "data" is absent, the order id passed is null. If "data" exists
                        // without "orderId", optString passes an empty string.
                        callback.onSuccess(1, data?.optString("orderId"))
                    } else {
                        callback.onFailure(0, optString("msg"))
                    }

                }
            } catch (e: CoroutineNetException) {
                LogHelper.e(TAG, "requestServerGetOrderId error! msg = ${e.message}")
                callback.onError(10001, e.message)
            }
        }
    }

    /**
     * 获取提交服务器的支付结果参数
     *
     * @param purchaseInfo      充值数据
     * @param storePurchaseData 商店的支付信息
     */
    override fun getDeliverParams(purchaseInfo: PurchaseInfo, storePurchaseData: StorePurchaseData?, ext: Bundle?): MutableMap<String, String> {
        LogHelper.d("GlobalPurchaseRequestUtils", "getDeliverParams purchaseInfo=$purchaseInfo storePurchaseData=$storePurchaseData ext=$ext")
        verifyPurchaseInfo(purchaseInfo)
        val platform = purchaseInfo.platform
        return getRequestUtils(platform, purchaseInfo.channelSource).getDeliverParams(purchaseInfo, storePurchaseData, ext)
    }

    /**
     * 请求服务器传递支付信息
     *
     * @param activity     Activity
     * @param purchaseInfo 充值数据
     * @param purchaseData 商店的支付信息
     * @param callback     回调
     */
    override fun requestServerDeliver(activity: Activity?, purchaseInfo: PurchaseInfo, purchaseData: StorePurchaseData?, ext: Bundle?, callback: ResultCallback2<StorePurchaseData>) {
        LogHelper.d("GlobalPurchaseRequestUtils", "requestServerDeliver activity=$activity purchaseInfo=$purchaseInfo purchaseData=$purchaseData ext=$ext callback=$callback")

        // The params are built before launch, so getDeliverParams and its verifyPurchaseInfo call
        // run on the caller's thread. "retry" is then set to "0" on the map the platform
        // implementation returned, overriding any value it placed there.
        val params = getDeliverParams(purchaseInfo, purchaseData, ext)
        params["retry"] = "0"

        // 请求在 Dispatchers.Main 中发起
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val platform = purchaseInfo.platform
                // The URL is looked up with the same channelSource as the params, so the delivery
                // goes to the endpoint of the implementation that built them.
                val url = getDeliverURL(platform, purchaseInfo.channelSource)
                val result = CoroutineNetRequestUtils.postRequestServer(url, params) as JSONObject?
                result?.run {
                    if (optInt("result") == 1) { // 请求成功
                        // The caller is notified before clearOrderInfo runs, and the original
                        // purchaseData is passed back unchanged. optJSONObject may hand
                        // clearOrderInfo a null when the reply has no "data".
                        callback.onSuccess(1, purchaseData)
                        OrderInfoUtils.clearOrderInfo(optJSONObject("data"))
                    } else {
                        callback.onFailure(0, optString("msg"))
                    }
                }
            } catch (e: CoroutineNetException) {
                LogHelper.e(TAG, "requestServerDeliver error! msg = ${e.message}")
                callback.onError(10001, e.message)
            }
        }

    }

    /**
     * 获取发送支付信息的地址
     *
     * @param platform 支付结果来源平台
     * @return 发送支付信息的地址
     */
    override fun getDeliverURL(platform: Platform): String {
        LogHelper.d("GlobalPurchaseRequestUtils", "getDeliverURL platform=$platform")
        // Like the one-argument getSubmitURL, this uses the cache entry for "0" and ignores any
        // channel-specific instance.
        return getRequestUtils(platform, "0").getDeliverURL(platform)
    }

    override fun getDeliverURL(platform: Platform, channelSource: String?): String {
        LogHelper.d("GlobalPurchaseRequestUtils", "getDeliverURL platform=$platform channelSource=$channelSource")
        // The instance depends on channelSource and, only at first creation for that source, on
        // the platform.
        return getRequestUtils(platform, channelSource).getDeliverURL(platform)
    }
}
