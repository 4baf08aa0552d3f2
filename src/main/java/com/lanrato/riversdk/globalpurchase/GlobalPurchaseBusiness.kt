/*
 * Chooses how to run a purchase and sends order and delivery work to a request helper. The request
 * helper is swapped in when the object is built. Then purchase starts a third-party payment status
 * query, runs the base pre-checks, and sends the user either to a web recharge-mode page or into
 * the Google purchase flow. Order creation and delivery pass their listeners to the helper inside
 * callback wrappers. Deliver parameters and URLs are returned as the helper gives them.
 */
package com.lanrato.riversdk.globalpurchase

import android.app.Activity
import android.os.Bundle

import com.lanrato.riversdk.billing.DeliverResult
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.basepurchase.BasePurchaseBusiness
import com.lanrato.riversdk.basepurchase.PaymentErrorReporter
import com.lanrato.riversdk.web2.WebLauncher
import com.lanrato.riversdk.purchasecallback.Callback
import com.lanrato.riversdk.GooglePlayUtils

import org.json.JSONObject

/**
 * 海外版支付业务：根据平台、包名和第三方支付状态选择第三方支付或 Google 支付
 */
class GlobalPurchaseBusiness : BasePurchaseBusiness() {

    /**
     * Used only by the info log in purchase; every other log line uses its own literal name.
     */
    private val tag = "GlobalPurchaseBusiImpl"

    init {
        // The inherited requestUtils field is replaced here, so every request method below goes
        // through GlobalPurchaseRequestUtils. That helper is built on the same purchaseDao that
        // this class reads and writes.
        requestUtils = GlobalPurchaseRequestUtils(purchaseDao)
    }

    override fun purchase(activity: Activity, purchaseInfo: PurchaseInfo,
                          callback: SDKCallback?) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "purchase activity=$activity purchaseInfo=$purchaseInfo callback=$callback")
        // The status query's callback stores true or false in purchaseDao. It does not take part
        // in the decision below.
        queryThirdPaymentStatus(activity, purchaseInfo)
        checkBeforePurchase(activity, purchaseInfo)

        val platform = SDKInformation.getInstance().publishPlatform
        val isPlayStoreAvailable = purchaseDao.isPlayStoreAvailable(activity)
        var isRussiaPck = false
        try {
            val packageName = GooglePlayUtils.getPackageName(activity)
            // A plain substring test on the whole package name, so "ru" anywhere in the name
            // counts. If getPackageName throws, the flag stays false.
            isRussiaPck = packageName.contains("ru")
        } catch (e: Exception) {
            // 取包名失败时按非俄罗斯包处理
        }

        // The dialog path needs a purchase that isThirdPaymentPurchase rejects, plus any one of: a
        // name containing "ru", an available Play Store, or a platform outside supportedPlatforms.
        // For example, a non-third-party purchase on a device with the Play Store goes to the
        // dialog, and Google purchase is never started. A third-party purchase always falls
        // through to Google.
        if (!isThirdPaymentPurchase(purchaseInfo)
                && (isRussiaPck || isPlayStoreAvailable || !supportedPlatforms.contains(platform))) {
            LogHelper.i(tag, "purchase platform:$platform isRussiaPck:$isRussiaPck")
            showChooseRechargeModeDialog(activity, purchaseInfo, callback)
            return
        }

        // The purchase is tracked under the "google" label before the Google flow starts.
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "google")
        startGooglePurchase(activity, purchaseInfo)
    }

    override fun contactCS(activity: Activity?) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "contactCS activity=$activity")
        // WebLauncher builds the FAQ page URL with no extra arguments, and WebViewUtil opens it.
        WebViewUtil.openUrl(activity, WebLauncher.getUrlForType(activity, WebViewUtil.WebType.FAQ, null))
    }

    override fun queryThirdPaymentStatus(activity: Activity?, purchaseInfo: PurchaseInfo?) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getThirdPaymentStatus activity=$activity purchaseInfo=$purchaseInfo")
        // Success sets the stored status to true whatever the JSON holds. Failure and error both
        // set it to false, but only an error is reported through PaymentErrorReporter.
        requestUtils.getThirdPaymentStatus(activity, purchaseInfo, object : ResultCallback2<JSONObject?> {
            override fun onSuccess(statusCode: Int, result: JSONObject?) {
                purchaseDao.setThirdPaymentStatus(activity, true)
            }

            override fun onFailure(statusCode: Int, errorMsg: String) {
                purchaseDao.setThirdPaymentStatus(activity, false)
            }

            override fun onError(statusCode: Int, msg: String) {
                purchaseDao.setThirdPaymentStatus(activity, false)
                PaymentErrorReporter.reportError(purchaseInfo, statusCode, msg)
            }
        })
    }

    override fun showChooseRechargeModeDialog(activity: Activity, purchaseInfo: PurchaseInfo?,
                                              callback: SDKCallback?) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "showChooseRechargeModeDialog activity=" + activity
                + " purchaseInfo=" + purchaseInfo
                + " callback=" + callback)
        // The caller's callback gets code 20070 with the localized string before the web page
        // opens. The caller therefore hears this result before the user picks a recharge mode.
        callbackWithCodeAndMessage(purchaseInfo, 20070,
                ResourceUtils.getString(activity, "r1_thrid_payment_close"),
                callback)
        WebLauncher.openSelectRecharge(activity, purchaseInfo)
    }

    override fun createSdkOrder(activity: Activity?, purchaseInfo: PurchaseInfo?,
                                productDetails: PurchaseProductDetails?, ext: Bundle?,
                                listener: Callback<OrderInfo>?) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getSDKOrderId activity=" + activity + " purchaseInfo=" + purchaseInfo
                + " productDetails=" + productDetails + " ext=" + ext + " listener=" + listener)
        // The wrapper keeps purchaseInfo and productDetails together with the listener, so the
        // order result can be sent back to the listener with them.
        val callback = OrderIdCallback(purchaseInfo, productDetails, listener)
        requestUtils.requestServerGetOrderId(activity, purchaseInfo, productDetails,
                ext, callback)
    }

    override fun deliver(activity: Activity?, purchaseInfo: PurchaseInfo?,
                         storePurchaseData: StorePurchaseData?, ext: Bundle?,
                         listener: Callback<DeliverResult>?) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "deliver activity=" + activity
                + " purchaseInfo=" + purchaseInfo
                + " storePurchaseData=" + storePurchaseData
                + " ext=" + ext
                + " listener=" + listener)
        // Only the listener is wrapped here. Activity, purchase data and ext go straight to the
        // helper.
        requestUtils.requestServerDeliver(activity, purchaseInfo, storePurchaseData,
                ext, DeliverCallback(listener))
    }

    override fun getDeliverParams(purchaseInfo: PurchaseInfo?, storePurchaseData: StorePurchaseData?,
                                  ext: Bundle?): Map<String, String> {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getDeliverParams purchaseInfo=$purchaseInfo storePurchaseData=$storePurchaseData ext=$ext")
        val map: Map<String, String> = requestUtils.getDeliverParams(purchaseInfo, storePurchaseData, ext)
        return map
    }

    override fun getDeliverParams(orderInfo: OrderInfo?,
                                  storePurchaseData: StorePurchaseData): Map<String, String> {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getDeliverParams orderInfo=$orderInfo storePurchaseData=$storePurchaseData")
        // Converts the order to a PurchaseInfo and passes null for ext, so this path never has
        // extra bundle values.
        return getDeliverParams(toPurchaseInfo(orderInfo), storePurchaseData, null)
    }


    override fun getDeliverURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getDeliverURL platform=$platform")
        return requestUtils.getDeliverURL(platform)
    }

    /**
     * channelSource is passed to the helper unchanged; the one-argument overload above passes
     * none.
     */
    override fun getDeliverURL(platform: PlatformInfo.Platform?, channelSource: String?): String {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getDeliverURL platform=$platform channelSource=$channelSource")
        return requestUtils.getDeliverURL(platform, channelSource)
    }

    override fun getPurchaseViewClassPath(): String {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getPurchaseViewClassPath")
        // The class path is a fixed string, so moving or renaming that view class will not update
        // it here.
        return "com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView"
    }

}
