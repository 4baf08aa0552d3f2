/*
 * Bridges calls from a web page in the SDK WebView to native handlers. Most handlers log the raw
 * JSON string and pass it, with the inherited activity, to a presenter that each instance owns.
 * Handlers that must answer the page give the presenter a callback that forwards a method name and
 * data to invokeJSMethod, so replies go back through the base class. Only methods annotated with
 * @JavascriptInterface are reachable through Android's JavaScript interface; the rest are plain
 * methods taking a JSON string. Work that closes or finishes the activity is posted to the UI
 * thread, because JavaScript interface calls arrive on a WebView background thread.
 */
package com.lanrato.riversdk.global.webview.model

import android.webkit.JavascriptInterface
import com.lanrato.riversdk.admob.AdmobConsentHelper
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.lanrato.riversdk.stats.WebViewStatisticManager
import com.lanrato.riversdk.jsbridge.GlobalJSPresenter
import com.lanrato.riversdk.GsonProvider
import org.json.JSONException

open class GlobalJSMethod : SDKJSMethod() {

    private val TAG = "GlobalJSMethod"

    /**
     * Each bridge instance creates its own presenter, so any state the presenter keeps is not
     * shared between bridge instances.
     */
    private val presenter = GlobalJSPresenter()

    companion object {
        // Result code set on the activity just before it finishes when the user info flow
        // completes, so the calling activity receives this value as the result.
        const val RESULT_FINISH_USER_INFO = 100
    }

    fun bindAccount(jsonParams: String) {
        LogHelper.i(TAG, "bindAccount params = $jsonParams")
        // The lambda is the reply path: any method name and payload the presenter produces are
        // forwarded unchanged to invokeJSMethod.
        presenter.bindAccount(activity, jsonParams) { methodName: String, data: String ->
            invokeJSMethod(methodName, data)
        }
    }

    @JavascriptInterface
    open fun captchaVerifySuccess(jsonParams: String?) {
        presenter.captchaVerifySuccess(activity, jsonParams)
    }

    @JavascriptInterface
    open fun captchaVerifyFailed(jsonParams: String?) {
        presenter.captchaVerifyFailed(activity, jsonParams)
    }

    @JavascriptInterface
    open fun captchaVerifyCancel(jsonParams: String?) {
        presenter.captchaVerifyCancel(activity, jsonParams)
    }

    /**
     * web通知sdk要变更什么状态
     */
    fun changeStoreStatus(jsonParams: String) {
        LogHelper.i(TAG, "changeStoreStatus=$jsonParams")
        presenter.changeStoreStatus(jsonParams)
    }


    /**
     * 通知栏权限开启前置检查
     */
    fun checkNoticePerm(jsonParams: String) {
        LogHelper.i(TAG, "checkNoticePerm$jsonParams")
        presenter.checkNoticePerm(activity, jsonParams) { methodName: String, data: String ->
            invokeJSMethod(methodName, data)
        }
    }

    /**
     * The parameters are ignored; only the activity reaches the presenter.
     */
    fun clearVideoCache(jsonParams: String?) {
        presenter.clearVideoCache(activity)
    }

    @JavascriptInterface
    open fun closeWebview() {
        LogHelper.i(TAG, "closeWebview")
        // If activity is null the request is dropped silently; otherwise the close runs on the UI
        // thread.
        activity?.runOnUiThread { presenter.closeWebview(activity) }
    }

    /**
     * This overload has no annotation, ignores its parameters and reuses the annotated version, so
     * both routes close the same way.
     */
    open fun closeWebview(jsonParams: String?) {
        closeWebview()
    }

    /**
     * 压缩视频配置
     */
    fun compressVideoConfig(jsonParams: String?) {
        presenter.compressVideoConfig(jsonParams)
    }

    fun copyText(jsonParams: String?) {
        presenter.copyText(activity, jsonParams)
    }

    /**
     * Ends the screen through the same result-and-finish path as improveUserInfoSuccess, unlike
     * the no-argument gmoCloseScreen, which leaves the work to the presenter.
     */
    fun gmoCloseScreen(jsonParams: String) {
        LogHelper.i(TAG, "gmoCloseScreen")
        improveUserInfoSuccess(jsonParams)
    }

    /**
     * 隐藏导航栏
     */
    fun hideNavigationView(jsonParams: String) {
        LogHelper.i(TAG, "hideNavigationView$jsonParams")
        // The native container is hidden first; the presenter then handles the params and may
        // reply to the page through the callback.
        webView?.hideNavigationContainer()
        presenter.hideNavContainerBack(jsonParams) { methodName: String, data: String ->
            invokeJSMethod(
                methodName,
                data
            )
        }
    }

    /**
     * 跳过n天不再显示弹窗
     */
    @Deprecated("已废弃，转移到GlobalSDKPopupJSMethod")
    open fun hideWindowWithinDays(jsonParams: String?) {
        LogHelper.i(TAG, "hideWindowWithinDays params = $jsonParams")
        presenter.hideWindowWithinDays(activity, jsonParams)
    }

    fun improveUserInfoSuccess(jsonParams: String?) {
        LogHelper.i(TAG, "improveUserInfoSuccess")
        activity?.runOnUiThread {
            // setResult has to come before finish, or the caller would not receive
            // RESULT_FINISH_USER_INFO. When activity is null neither step runs.
            activity?.setResult(RESULT_FINISH_USER_INFO)
            activity?.finish()
        }
    }

    fun initPageInfo(jsonParams: String) {
        LogHelper.i(TAG, "initPageInfo params = $jsonParams")
        presenter.initPageInfo(activity, jsonParams) { methodName: String, data: String ->
            invokeJSMethod(methodName, data)
        }
    }

    @Deprecated("已废弃，转移到GlobalSDKPopupJSMethod")
    open fun initPopupInfo(jsonParams: String?) {
        LogHelper.i(TAG, "initPopupInfo params = $jsonParams")
        presenter.initPopupInfo(activity, jsonParams) { methodName: String, data: String ->
            invokeJSMethod(methodName, data)
        }
    }

    fun logout(jsonParams: String?) {
        LogHelper.i(TAG, "logout")
        presenter.logout(activity)
    }

    @Deprecated("已废弃，转移到GlobalSDKPopupJSMethod")
    open fun notifyVisit(jsonParams: String?) {
        LogHelper.i(TAG, "notifyVisit params = $jsonParams")
        presenter.notifyVisit(jsonParams)
    }

    @Deprecated("已废弃，转移到GlobalSDKPopupJSMethod")
    @Throws(JSONException::class)
    open fun onPopupWindowFinished(jsonParams: String?) {
        LogHelper.i(TAG, "onPopupWindowFinished")
        // Without a WebView the popup-finished notice is skipped entirely and no error is raised.
        webView?.let { presenter.onPopupWindowFinished(activity, it, jsonParams) }
    }

    /**
     * 主动拉取admob ui
     */
    open fun openAdmobConsent(jsonParams: String) {
        LogHelper.i(TAG, "openAdmobConsent:$jsonParams")
        // A new helper is created on every request, and the consent form is shown for the current
        // activity.
        AdmobConsentHelper().showConsentForm(activity)
    }

    /**
     * 跳转到系统设置APP详情界面
     */
    fun openAppSystemSetting(jsonParams: String) {
        LogHelper.i(TAG, "openAppSystemSetting$jsonParams")
        presenter.openAppSystemSetting(activity)
    }

    fun openBrowser(jsonParams: String) {
        LogHelper.i(TAG, "openBrowser params = $jsonParams")
        // Makes the same presenter call as openWebView, with the flag set to true. Unlike
        // openWebView, this call is not posted to the UI thread.
        presenter.openLink(activity, jsonParams, true)
    }

    fun openWebView(jsonParams: String) {
        LogHelper.i(TAG, "openWebView=$jsonParams")
        // Posted to the UI thread, and dropped when activity is null.
        activity?.runOnUiThread { presenter.openLink(activity, jsonParams, false) }
    }

    /**
     * 推送检测
     */
    fun pushDetect(jsonParams: String) {
        LogHelper.i(TAG, "pushDetect$jsonParams")
        presenter.pushDetect(activity, jsonParams) { methodName: String, data: String ->
            invokeJSMethod(
                methodName,
                data
            )
        }
    }

    /**
     * 推送引导操作
     */
    fun pushGuideOperate(jsonParams: String) {
        LogHelper.i(TAG, "pushGuideOperate$jsonParams")
        presenter.pushGuideOperate(activity, jsonParams) { methodName: String, data: String ->
            invokeJSMethod(methodName, data)
        }
    }

    /**
     * 压栈操作
     */
    fun pushOpStack(jsonParams: String) {
        LogHelper.i(TAG, "pushOpStack=$jsonParams")
        presenter.pushOpStack(jsonParams)
    }

    /**
     * 分享
     */
    fun share(jsonParams: String) {
        LogHelper.i(TAG, "share params=$jsonParams")
        presenter.share(activity, jsonParams) { methodName: String, data: String ->
            invokeJSMethod(
                methodName,
                data
            )
        }
    }

    /**
     * 网络检测
     */
    fun startNetDetect(jsonParams: String) {
        LogHelper.i(TAG, "startNetDetect params = $jsonParams")
        presenter.startNetDetect(activity)
    }

    fun startPayPage(jsonParams: String?) {
        // as? yields null when the extra is missing or is not a PurchaseInfo, and that null is
        // passed on to the presenter.
        val purchaseInfo = extraData?.getSerializableData("purchase_info") as? PurchaseInfo
        presenter.openRecharge(activity, jsonParams, purchaseInfo)
    }

    fun switchAccount(jsonParams: String) {
        LogHelper.i(TAG, "swittchAccount params = $jsonParams")
        presenter.switchAccount(activity, jsonParams) { methodName: String, data: String ->
            invokeJSMethod(
                methodName,
                data
            )
        }
    }

    open fun syncPlatformIDBindInfo(jsonParams: String) {
        LogHelper.i(TAG, "syncPlatformIDBindInfo params = $jsonParams")
        presenter.syncPlatformIDBindInfo(activity, jsonParams)
    }

    fun trackEvent(jsonParams: String) {
        LogHelper.i(TAG, "trackEvent params = $jsonParams")
        presenter.trackEvent(jsonParams)
    }

    open fun trackLoadEnd(jsonParams: String) {
        LogHelper.i(TAG, "trackLoadEnd params = $jsonParams")
        try {
            // Gson reads numbers in an untyped map as Double, so {"cost":120} gives cost=120.0. A
            // body of the literal null parses to null, the cast then throws, and the catch below
            // swallows it, so nothing is reported.
            val paramMap = GsonProvider.gson().fromJson(jsonParams, Map::class.java) as MutableMap<String, Any>
            // 未传url时使用当前WebView的地址
            if (paramMap["url"] == null) {
                val webView: SDKWebView? = mWebViewWF.get() as SDKWebView?
                paramMap["url"] = webView?.getUrl() ?: ""
            }
            WebViewStatisticManager.reportWebViewLoad(activity, paramMap)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    fun trackLoadTime(jsonParams: String) {
        LogHelper.i(TAG, "trackLoadTime params = $jsonParams")
        // The referenced WebView may be null, and it is passed to the presenter as is.
        val webView = mWebViewWF.get()
        presenter.trackLoadTime(jsonParams, webView)
    }

    fun trackSelectThird(params: String?) {
        LogHelper.i(TAG, "trackSelectThird")
        val purchaseInfo = extraData?.getSerializableData("purchase_info") as? PurchaseInfo
        // Only the purchase info from the extras is used; the params string is logged by name only
        // and then ignored.
        presenter.trackSelectThird(purchaseInfo)
    }

    fun unbindAccount(jsonParams: String) {
        LogHelper.i(TAG, "unbindAccount params = $jsonParams")
        presenter.unbindAccount(activity, jsonParams) { methodName: String, data: String ->
            invokeJSMethod(
                methodName,
                data
            )
        }
    }

    /**
     * 更新红点信息
     */
    open fun updateRedDot(jsonParams: String?) {
        presenter.updateRedDot(activity, jsonParams)
    }

    /**
     * 上传前端日志
     */
    fun uploadLog(jsonParams: String) {
        LogHelper.i(TAG, "uploadLog params = $jsonParams")
        presenter.uploadLog(activity, jsonParams)
    }

    open fun viewProtocolFinish(jsonParams : String){
        LogHelper.i(TAG, "viewProtocolFinish:$jsonParams")
        // Passes the application context rather than the activity itself.
        presenter.viewProtocolFinish(activity.applicationContext, jsonParams)
    }

    @JavascriptInterface
    open fun gmoCloseScreen() {
        // Unlike gmoCloseScreen(String), this overload is exposed to JavaScript and leaves closing
        // to the presenter instead of setting a result code.
        presenter.gmoCloseScreen(activity)
    }

}
