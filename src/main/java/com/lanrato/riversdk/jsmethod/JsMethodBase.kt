package com.lanrato.riversdk.jsmethod

import android.app.Activity
import com.lanrato.riversdk.TimeUtils2
import com.lanrato.riversdk.basepurchase.BasePurchaseBusiness
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.purchasehelper.PopupManagerProvider

/**
 * Base of the presenters behind the JS bridge objects: closing the page, the purchase business
 * store purchases go through, and the popup hooks a presenter may take over.
 */
abstract class JsMethodBase {

    /** Answers a page: calls its JS function callbackName with params (a JSON string). */
    fun interface JsCallback {
        fun onFinished(callbackName: String, params: String)
    }

    /** The registered purchase business; null until the purchase module registers one. */
    val purchaseBusiness: BasePurchaseBusiness?
        get() = PopupManagerProvider.getPurchaseBusiness()

    /** Closes the screen showing the page. */
    fun closePage(activity: Activity?) {
        if (activity != null && TimeUtils2.isActivityAlive(activity)) {
            activity.finish()
        } else {
            LogHelper.w(TAG, "closePage: no live activity")
        }
    }

    /** The page asks to be closed. */
    open fun closeWebview(activity: Activity?) {
        closePage(activity)
    }

    /** A popup page has finished preparing; the base only logs it. */
    open fun onPopupWindowFinished(activity: Activity, webView: SDKWebView, jsonParams: String?) {
        LogHelper.i(TAG, "onPopupWindowFinished on $webView params=$jsonParams")
    }

    companion object {
        private const val TAG = "JsMethodBase"
    }
}
