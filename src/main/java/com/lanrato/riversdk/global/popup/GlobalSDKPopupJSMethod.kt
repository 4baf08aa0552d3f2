/*
 * Bridges one triggered popup's WebView JavaScript calls to the popup manager and the purchase
 * business. Most handlers parse the page's JSON argument string and report bad input to popupMgr
 * with a negative code. Otherwise they hand off to popupMgr or the purchase business, or answer
 * the page through callbackToJS, which sends a JSON string to a named JS callback. getActivity
 * finds the pooled WebView tagged for triggerPopupInfo.tcaActionId and supplies the Activity used
 * for closing, toasts and purchases. Product queries answer through an anonymous ResultCallback2.
 * Purchases answer through StartPurchaseCallback, which is registered with SDKCallbackInstance
 * before startPurchase is called.
 */
package com.lanrato.riversdk.global.popup

import android.app.Activity
import android.content.Context
import android.content.MutableContextWrapper
import android.webkit.JavascriptInterface

import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.popup.TriggerPopupInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod
import com.lanrato.riversdk.popup.PopupManagerV2
import com.lanrato.riversdk.popup.base.PopupJSInterface
import com.lanrato.riversdk.purchasehelper.PopupManagerProvider
import com.lanrato.riversdk.update.MsgParser
import com.lanrato.riversdk.GsonProvider
import com.lanrato.riversdk.StringUtils
import com.lanrato.riversdk.TimeUtils2

import org.json.JSONObject

/**
 * Both constructor values stay fixed for the instance. triggerPopupInfo supplies the tcaActionId,
 * eventName and eventValue passed with every report, and popupMgr receives the reports and close
 * events.
 */
open class GlobalSDKPopupJSMethod(private val triggerPopupInfo: TriggerPopupInfo,  private val popupMgr: PopupManagerV2) :GlobalJSMethod(), PopupJSInterface {
    private  val TAG = "GlobalJSPopupMethod"
    override fun getActivity(): Activity? {
        // The popup's WebView is pooled under the popup manager's tag for the trigger's
        // tcaActionId. Its context is a MutableContextWrapper, and the Activity hosting it is the
        // wrapper's base context. If no tagged WebView or Activity base is found, the superclass
        // lookup is used.
        val webView = WebViewPool.getInstance().getTaggedWebView(popupMgr.buildWebViewTag(triggerPopupInfo.tcaActionId))
        // A null webView also fails this is-check, because webView?.context is then null.
        if (webView?.context is MutableContextWrapper) {
            val curCtx: Context = webView.context
            val baseContext = (curCtx as MutableContextWrapper).baseContext
            if (baseContext is Activity) {
                return baseContext
            }
        }
        return super.getActivity()
    }
    /**
     * 返回原生界面，即退出活动webview
     */
    @JavascriptInterface
    override fun closeWebview() {
        // getActivity() is evaluated again on each use, so each call repeats the pool lookup.
        // Finishing, the transition and the close report all run on the UI thread, and only when
        // TimeUtils2.isValidActivity accepts the Activity.
        if (getActivity() != null) {
            getActivity()!!.runOnUiThread {
                if (TimeUtils2.isValidActivity(getActivity())) {
                    getActivity()!!.finish()
                    // Called right after finish, so the exit uses popupMgr's show and hide
                    // animation ids for that Activity.
                    getActivity()?.overridePendingTransition(popupMgr.getShowAnimId(getActivity()), popupMgr.getHideAnimId(getActivity()))
                    // Reported after finishing, with an empty last argument. If getActivity
                    // returns null, nothing is finished or reported by this method.
                    popupMgr.onPopupPageClose(triggerPopupInfo.tcaActionId, triggerPopupInfo.eventName, triggerPopupInfo.eventValue, "")
                }
            }
        }
    }

    /**
     * 退出活动webview并上报弹窗关闭
     */
    @JavascriptInterface
    override fun gmoCloseScreen() {
        // closeWebview() reports the close (onPopupPageClose tracks it once); when the Activity is
        // already gone, the content view's onDestroy has reported it.
        closeWebview()
    }

    /**
     * Expects JSON with productId (one id or a comma-separated list), callback (the JS function to
     * answer) and an optional purchaseType, where the string "2" selects type 2 and anything else
     * selects type 1. Null, empty or unparsable input ends in notifyShowFailed with -16, and a
     * missing productId or callback ends in notifyShowFailed with -17.
     */
    fun queryProductDetails(jsonParams: String?) {
        LogHelper.i(TAG, "queryProductDetails tcaActionId=${triggerPopupInfo.tcaActionId} jsonParams = $jsonParams")

        var jParams: JSONObject? = null
        if (!jsonParams.isNullOrEmpty()) {
            try {
                jParams = JSONObject(jsonParams)
            } catch (e: Exception) {
                e.printStackTrace()
                LogHelper.e(TAG, "queryProductDetails tcaActionId=${triggerPopupInfo.tcaActionId} error! jsonParams = $jsonParams")
                LogHelper.e(TAG, "queryProductDetails tcaActionId=${triggerPopupInfo.tcaActionId} error = $e")
            }
        }

        if (jParams != null) {
            val purchaseType = if ("2" == jParams.optString("purchaseType")) {
                2
            } else {
                1
            }
            val productIds = jParams.optString("productId")
            val productIdList = mutableListOf<String>()
            // Example: "a,b" gives [a, b] and "a" gives [a]. split keeps empty pieces, so "a,,b"
            // yields an empty middle id. An empty productId gives [""], but the check below
            // rejects it before any query.
            if (productIds.contains(",")) {
                productIds.split(",").forEach {
                    productIdList.add(it)
                }
            } else {
                productIdList.add(productIds)
            }
            val callbackMethod = jParams.optString("callback")
            // optString returns "" for a missing key, so the empty check is what catches an absent
            // callback or productId.
            if (callbackMethod.isNullOrEmpty() || productIds.isNullOrEmpty()) {
                LogHelper.w(TAG, "queryProductDetails tcaActionId=${triggerPopupInfo.tcaActionId} jsonParams is incomplete!")
                popupMgr.notifyShowFailed(triggerPopupInfo, -17, "参数不完整，缺少必要参数！", mutableMapOf("jsonParams" to (jsonParams ?: "")))
            } else {
                // Passes the application context of the popup's Activity, which is null when no
                // Activity is found. Status 1 goes to the success handler. Any other status,
                // onFailure and onError go to the failed handler, and the r1_gp_query_exception
                // string resource is used when no message is given.
                PopupManagerProvider.getPurchaseBusiness().queryProductDetails(this.getActivity()?.applicationContext, purchaseType, productIdList, object : ResultCallback2<Map<String, String?>> {
                    override fun onSuccess(statusCode: Int, result: Map<String, String?>?) {
                        if (statusCode == 1) {
                            handleQueryProductDetailsSuccess(productIds, callbackMethod, statusCode, "success", result)
                        } else {
                            // The !! below is reached only when the map's "msg" entry is
                            // non-empty.
                            val errorMsg = if (result?.get("msg").isNullOrEmpty()) {
                                ResourceUtils.getString(getActivity()?.applicationContext, "r1_gp_query_exception")
                            } else {
                                result?.get("msg")!!
                            }

                            handleQueryProductDetailsFailed(productIds, callbackMethod, statusCode, errorMsg)
                        }
                    }

                    override fun onFailure(statusCode: Int, errorMsg: String?) {
                        val msg = if (errorMsg.isNullOrEmpty()) {
                            ResourceUtils.getString(getActivity()?.applicationContext, "r1_gp_query_exception")
                        } else {
                            errorMsg
                        }
                        handleQueryProductDetailsFailed(productIds, callbackMethod, statusCode, msg)
                    }

                    override fun onError(statusCode: Int, errorMsg: String?) {
                        val msg = if (errorMsg.isNullOrEmpty()) {
                            ResourceUtils.getString(getActivity()?.applicationContext, "r1_gp_query_exception")
                        } else {
                            errorMsg
                        }
                        handleQueryProductDetailsFailed(productIds, callbackMethod, statusCode, msg)
                    }

                })
            }
        } else {
            LogHelper.w(TAG, "queryProductDetails tcaActionId=${triggerPopupInfo.tcaActionId} jsonParams is invalid!")
            popupMgr.notifyShowFailed(triggerPopupInfo, -16, "非法JSON参数！", mutableMapOf("jsonParams" to (jsonParams ?: "")))
        }
    }

    /**
     * 商品查询失败，回调JS并上报失败
     */
    private fun handleQueryProductDetailsFailed(productId: String, callbackMethod: String, statusCode: Int, errorMsg: String) {
        // Sends the page the status code as a string, the message and an empty productDetails,
        // then tracks the failure under -18 with the productId string as given. If building the
        // JSON or the callback throws, notifyShowFailed with -18 and the exception text is used
        // instead.
        LogHelper.i(TAG, "handleQueryProductDetailsFailed tcaActionId=${triggerPopupInfo.tcaActionId} productId:$productId callbackMethod:$callbackMethod statusCode:$statusCode errorMsg:$errorMsg")
        try {
            val productDetails = ""
            val params = JSONObject()
            params.put("result", statusCode.toString())
            params.put("msg", errorMsg)
            params.put("productDetails", productDetails)
            val callbackParams = params.toString()
            callbackToJS("queryProductDetails", callbackMethod, callbackParams)
            popupMgr.trackShowFailed(triggerPopupInfo.eventName, triggerPopupInfo.eventValue, triggerPopupInfo.tcaActionId, -18, errorMsg, mutableMapOf("productId" to productId))
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.i(TAG, "handleQueryProductDetailsFailed tcaActionId=${triggerPopupInfo.tcaActionId} meet error:$e")
            popupMgr.notifyShowFailed(triggerPopupInfo, -18, e.toString(), mutableMapOf("productId" to productId))
        }
    }

    /**
     * 商品查询成功，将商品详情回调给JS
     */
    private fun handleQueryProductDetailsSuccess(productId: String, callbackMethod: String, statusCode: Int, errorMsg: String, productDetails: Map<String, String?>?) {
        LogHelper.i(TAG, "handleQueryProductDetailsSuccess tcaActionId=${triggerPopupInfo.tcaActionId} productId:$productId callbackMethod:$callbackMethod")

        try {
            // Gson turns the map into a JSON string, which is stored as a string value, so the
            // page receives it nested and escaped, e.g.
            // {"result":"1","msg":"success","productDetails":"{\"id\":\"x\"}"}. A null map becomes
            // "null".
            val detailsJosn = GsonProvider.getGson().toJson(productDetails)
            val params = JSONObject()
            params.put("result", statusCode.toString())
            params.put("msg", errorMsg)
            params.put("productDetails", detailsJosn)
            val callbackParams = params.toString()
            callbackToJS("queryProductDetails", callbackMethod, callbackParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.i(TAG, "handleQueryProductDetailsSuccess tcaActionId=${triggerPopupInfo.tcaActionId} meet error:$e")
            popupMgr.notifyShowFailed(triggerPopupInfo, -18, e.toString(), mutableMapOf("productId" to productId))
        }
    }

    /**
     * Forwards the raw argument without parsing, with null becoming an empty string.
     */
    override fun notifyVisit(jsonParams: String?) {
        LogHelper.i(TAG, "notifyVisit params = $jsonParams")
        popupMgr.reportNotifyVisit(jsonParams ?: "")
    }



    /**
     * isRefusedClosed and isFailed are read as integers, where only 1 means true. With null, empty
     * or unparsable input, jParams stays null, both flags are false, and the popup is treated as
     * finished normally.
     */
    override fun onPopupWindowFinished(jsonParams: String?) {
        LogHelper.i(TAG, "onPopupWindowFinished tcaActionId=${triggerPopupInfo.tcaActionId} jsonParams=${jsonParams} ")
        var jParams: JSONObject? = null
        if (!jsonParams.isNullOrEmpty()) {
            try {
                jParams = JSONObject(jsonParams)
            } catch (e: Exception) {
                e.printStackTrace()
                LogHelper.e(TAG, "onPopupWindowFinished tcaActionId=${triggerPopupInfo.tcaActionId} invalid json!!e=${e.message}")
            }
        }
        try {

            // [isRefusedClosed]  表示 popupWindow 页面是否允许 关闭
            val isNotAllowClose = jParams?.optInt("isRefusedClosed", 0) == 1
            // Written on the shared triggerPopupInfo before either popupMgr call, so the flag is
            // already set on the object those calls receive.
            triggerPopupInfo.isNotAllowClose = isNotAllowClose

            val isFailed = jParams?.optInt("isFailed", 0) == 1
            LogHelper.d(TAG, "onPopupWindowFinished tcaActionId=${triggerPopupInfo.tcaActionId} isNotAllowClose:${isNotAllowClose} isFailed:${isFailed}")
            if (!isFailed) {
                popupMgr.onPopupWindowFinished(triggerPopupInfo)
            } else {
                val msg = jParams?.optString("msg")
                val errorMsg = if (msg.isNullOrEmpty()) {
                    "Error during popup！"
                } else {
                    msg
                }
                val result = jParams?.optString("result")
                // result is a numeric string: "-3" gives -3, while a missing or non-numeric value
                // such as "x" gives -99.
                val code = try {
                    if (!result.isNullOrEmpty()) {
                        result.toInt()
                    } else {
                        -99
                    }
                } catch (e: Exception) {
                    -99
                }
                LogHelper.w(TAG, "onPopupWindowFinished tcaActionId=${triggerPopupInfo.tcaActionId} code:${code} msg:${errorMsg}")
                popupMgr.invokeFailedCallback(triggerPopupInfo, code, errorMsg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "onPopupWindowFinished tcaActionId=${triggerPopupInfo.tcaActionId} Exception = $e")
        }

    }

    /**
     * Empty or unparsable input is tracked with -19, and a missing callback or invalid purchase
     * info with -20. In both cases a toast shows the bracketed code before the
     * r1_gp_billing_exception text, e.g. "[-20]" followed by that string.
     */
    open fun startInAppPurchase(jsonParams: String?) {
        LogHelper.i(TAG, "startInAppPurchase tcaActionId=${triggerPopupInfo.tcaActionId} jsonParams=${jsonParams}")
        var jParams: JSONObject? = null
        if (!jsonParams.isNullOrEmpty()) {
            try {
                jParams = JSONObject(jsonParams)
            } catch (e: Exception) {
                e.printStackTrace()
                LogHelper.e(TAG, "startInAppPurchase error! tcaActionId=${triggerPopupInfo.tcaActionId} jsonParams=$jsonParams")
                LogHelper.e(TAG, "startInAppPurchase tcaActionId=${triggerPopupInfo.tcaActionId} error=$e")
            }
        }
        if (jParams != null) {
            val purchaseInfo = buildPurchaseInfo(jParams)
            val callbackMethod = jParams.optString("callback")
            if (callbackMethod.isNullOrEmpty() || !isPurchaseInfoValid(purchaseInfo)) {
                LogHelper.w(TAG, "startInAppPurchase callbackMethod:${callbackMethod} purchaseInfo:${purchaseInfo}")
                popupMgr.trackShowFailed(triggerPopupInfo.eventName, triggerPopupInfo.eventValue, triggerPopupInfo.tcaActionId, -20, "参数不完整，缺少必要参数！", mutableMapOf("jsonParams" to (jsonParams ?: "")))
                val hook = "[-20]${ResourceUtils.getString(this.getActivity(), "r1_gp_billing_exception")}"
                ToastUtil.toastByData(this.getActivity(), hook)
            } else {
                // MsgParser wraps the StartPurchaseCallback, and the result is registered as the
                // PURCHASE callback before startPurchase runs, so the result handler is in place
                // before the purchase begins.
                val callback = MsgParser.wrapPurchaseCallback(this.getActivity(), purchaseInfo, -1, StartPurchaseCallback(purchaseInfo, this, callbackMethod))
                SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE, callback)
                //  添加报表数据
                RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo)
                PopupManagerProvider.getPurchaseBusiness().startPurchase(this.getActivity(), purchaseInfo)
            }
        } else {
            popupMgr.trackShowFailed(triggerPopupInfo.eventName, triggerPopupInfo.eventValue, triggerPopupInfo.tcaActionId, -19, "非法JSON参数！", mutableMapOf("jsonParams" to (jsonParams ?: "")))
            val hook = "[-19]${ResourceUtils.getString(this.getActivity(), "r1_gp_billing_exception")}"
            ToastUtil.toastByData(this.getActivity(), hook)
        }
    }

    /**
     * All seven fields must be non-empty. roleId, roleLevel and serverId come from
     * UserInformation, so a missing role or server fails validation even when the page sends
     * complete JSON. roleName is not checked.
     */
    open fun isPurchaseInfoValid(purchaseInfo: PurchaseInfo): Boolean {
        return StringUtils.isNotEmpty(purchaseInfo.roleId) &&
                StringUtils.isNotEmpty(purchaseInfo.roleLevel) &&
                StringUtils.isNotEmpty(purchaseInfo.serverId) &&
                StringUtils.isNotEmpty(purchaseInfo.productId) &&
                StringUtils.isNotEmpty(purchaseInfo.cpProductId) &&
                StringUtils.isNotEmpty(purchaseInfo.activityId) &&
                StringUtils.isNotEmpty(purchaseInfo.tcaActionId)
    }

    /**
     * channelSource is fixed to "popup", and tcaActionId is read from the page's JSON rather than
     * from triggerPopupInfo. Example: {"purchaseType":"2","productId":"p"} gives type 2 and
     * productId "p" with empty cpProductId, activityId and tcaActionId, which isPurchaseInfoValid
     * rejects.
     */
    open fun buildPurchaseInfo(params: JSONObject): PurchaseInfo {
        val purchaseType = if ("2" == params.optString("purchaseType")) {
            2
        } else {
            1
        }
        val tmpPruchaseInfo = PurchaseInfo()
        tmpPruchaseInfo.channelSource = "popup"
        tmpPruchaseInfo.purchaseType = purchaseType
        tmpPruchaseInfo.productId = params.optString("productId")
        tmpPruchaseInfo.cpProductId = params.optString("cpProductId")
        tmpPruchaseInfo.roleId = UserInformation.getInstance().roleId
        tmpPruchaseInfo.roleLevel = UserInformation.getInstance().roleLevel
        tmpPruchaseInfo.roleName = UserInformation.getInstance().roleName
        tmpPruchaseInfo.serverId = UserInformation.getInstance().serverId
        tmpPruchaseInfo.activityId = params.optString("activityId")
        tmpPruchaseInfo.tcaActionId = params.optString("tcaActionId")
        return tmpPruchaseInfo
    }

    /**
     * 通用回调方法，只做返回结果
     * @params sdkMethod  JS回调JAVA的方法
     * @params jsCallbackMethod  JS回调方法
     * @params callbackParams   js方法,参数
     */
    fun callbackToJS(sdkMethod: String, jsCallbackMethod: String, callbackParams: String) {
        // sdkMethod appears only in this log line. The lambda logs an error when the value it
        // receives equals the third argument passed to invokeJSMethod, "destroy webView".
        LogHelper.i(TAG,"callbackToJS sdkMethod=$sdkMethod jsCallbackMethod=$jsCallbackMethod callbackParams=$callbackParams")
        invokeJSMethod(jsCallbackMethod, callbackParams, "destroy webView") {
            if(it=="destroy webView") {
                LogHelper.e(TAG, "webView was destroy!")
            }
        }
    }

    /**
     * 按前端参数设置指定弹窗在若干天内不再显示
     */
    override fun hideWindowWithinDays(jsonParams: String?) {
        // A null or unparsable argument returns with no report. optInt yields 0 for missing keys,
        // so checked must be exactly 1 to enable hiding, and days defaults to 0.
        LogHelper.i(TAG, "hideWindowWithinDays params = ${jsonParams}")
        if (jsonParams == null) {
            return
        }

        var jParams: JSONObject
        try {
            jParams = JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "hideWindowWithinDays Exception = $e")
            return
        }

        val checked = jParams.optInt("checked")
        val days = jParams.optInt("days")
        val popupIds = jParams.optString("popupIds")
        val popupEvent = jParams.optString("popupEvent")

        // Uses the application-wide context from RiverSDKApplicationProxy, so this call does not
        // depend on the WebView lookup in getActivity.
        popupMgr.setPopupHide(RiverSDKApplicationProxy.getContext(), checked == 1, days, popupIds, popupEvent, triggerPopupInfo.tcaActionId)
    }

    /**
     * 初始化弹窗信息，将弹窗配置回调给前端的 callback 方法
     */
    override fun initPopupInfo(jsonParams: String?) {
        // Null input reports -10 and unparsable JSON reports -11. The callback name is not
        // checked, so a missing one reaches callbackToJS as an empty string.
        LogHelper.i(TAG, "initPopupInfo tcaActionId=${triggerPopupInfo.tcaActionId} params=$jsonParams")
        if (jsonParams == null) {
            popupMgr.notifyShowFailed(triggerPopupInfo, -10, "initPopupInfo失败，前端透传的JS参数为空！")
            return
        }

        var jParams: JSONObject
        try {
            jParams = JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "initPopupInfo tcaActionId=${triggerPopupInfo.tcaActionId} Exception = $e")
            popupMgr.notifyShowFailed(triggerPopupInfo, -11, "initPopupInfo失败，前端透传的JS参数不合法！")
            return
        }
        val triggerPopCallback = jParams.optString("callback")
        // The config is looked up by the trigger's event name, event value and tcaActionId, and a
        // null result is sent to the page as an empty string.
        val triggerPopParams = popupMgr.getPopupConfigForDelivery(triggerPopupInfo.eventName, triggerPopupInfo.eventValue, triggerPopupInfo.tcaActionId);
        LogHelper.d(TAG, "initPopupInfo tcaActionId=${triggerPopupInfo.tcaActionId} callback js params = $triggerPopParams")
        callbackToJS("initPopupInfo", triggerPopCallback, triggerPopParams ?: "")
    }
}
