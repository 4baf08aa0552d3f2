/*
 * Holds at most one request that the server has held back pending a human check, shows the web
 * captcha dialog for it, and resends it once the check is passed. savePendingRequest posts the
 * dialog display and stores the request's URL, method, parameters, progress flag and callback in
 * pendingRequest. onCaptchaResult then routes the outcome. Success rebuilds and enqueues the
 * request with the captcha ticket and random string added. Failure or cancel reports to the
 * registered login callback and the data monitor. Both pendingRequest and dialogRef are shared by
 * all calls, so a second save replaces the first request, and a result only resends something if a
 * save came before it.
 */
package com.lanrato.riversdk.captcha

import android.app.Activity
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.callback.CallbackDispatcher
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.global.login.view.GlobalWebCaptchaDialog
import com.lanrato.riversdk.request.NetRequestManager
import com.lanrato.riversdk.request.NetRequestMessage
import com.lanrato.riversdk.update.LocaleUtils
import com.lanrato.riversdk.userdata.CaptchaResult
import com.lanrato.riversdk.userdata.RequestData
import com.lanrato.riversdk.TaskExecutor
import java.lang.ref.WeakReference
import java.util.Locale

/**
 *  人机（行为）验证管理者
 */
object CaptchaManager {
    /**
     * Single slot read by retryWithCaptcha, and each savePendingRequest overwrites it.
     */
    private var pendingRequest: RequestData? = null
    /**
     * Held weakly so this long-lived object does not keep the dialog, and through it the Activity,
     * alive; it is set and cleared only inside posted actions.
     */
    private var dialogRef: WeakReference<GlobalWebCaptchaDialog>? = null

    /**
     * Keyed by locale country; countries not listed fall back to the locale's language in
     * getLanguageCode.
     */
    private val LANGUAGE_MAP: Map<String, String> = mapOf(
        "CN" to "zh-cn",
        "TW" to "zh-tw",
        "SA" to "ar",
        "ID" to "id",
        "NL" to "en"
    )
    /**
     * 弹出人机（行为）验证视图，并保存即将重试的请求对象和实际的回调
     *
     * @param netRequestMessage [NetRequestMessage] 请求
     * @param realCallback 请求对应的回调
     */
    fun savePendingRequest(
        context: Activity?,
        netRequestMessage: NetRequestMessage<*>,
        realCallback: ResponseCallback<*>
    ) {
        // The dialog is only posted here and built later on the TaskExecutor; with a null context
        // no dialog is shown, but the request is still stored below.
        showCaptchaDialog(context)

        // The saved parameters get their own map, so later edits to the message's map are not seen
        // by the retry.
        val params: MutableMap<String, String> = HashMap()
        params.putAll(netRequestMessage.getRequestParams())
        // The original realCallback is kept so the retried request answers the first caller.
        pendingRequest =
            RequestData(
                netRequestMessage.getUrl(),
                netRequestMessage.getRequestMethod(),
                params, netRequestMessage.shouldShowProgress(),
                realCallback
            )
    }

    /**
     * Results that match none of the three branches are ignored; only the success and cancel paths
     * dismiss the dialog.
     */
    fun onCaptchaResult(context: Activity, captchaResult: CaptchaResult) {
        if (captchaResult == CaptchaResult.SUCCESS) {
            retryWithCaptcha(context, captchaResult.ticket, captchaResult.randStr)
        } else if (captchaResult == CaptchaResult.FAIL) {
            reportCaptchaFailure(
                captchaResult.appId,
                captchaResult.errorCode,
                captchaResult.errorMessage
            )
        } else if (captchaResult == CaptchaResult.CANCEL) {
            reportCaptchaCancel(context, captchaResult.appId)
        }

    }


    /**
     * Example: a locale with country "TW" gives "zh-tw", while a locale whose country is not in
     * LANGUAGE_MAP returns its bare language code.
     */
    fun getLanguageCode(appLocale: Int): String {
        val locale: Locale = LocaleUtils.getLocale(appLocale)
        return LANGUAGE_MAP.getOrElse(locale.country) { locale.language }
    }

    /**
     * 将用户完成人机（行为）验证时返回的回执参数 追加到之前的请求中
     *
     * @param appTicket 人机（行为）验证完成时返回的回执
     */
    private fun retryWithCaptcha(context: Activity, appTicket: String, appRandStr: String) {
        // With no saved request, nothing is resent, but the dialog is still dismissed below.
        pendingRequest?.let {
            // A new message is built from the stored fields rather than reusing the first one.
            val retryMessage: NetRequestMessage<Any?> = NetRequestMessage.obtain<Any?>()
            retryMessage.setContext(context)
            retryMessage.setUrl(it.url)
            retryMessage.setRequestMethod(it.requestMethod)
            // A copy is taken so the stored RequestData keeps its parameters unchanged; the two
            // captcha keys overwrite any same-named parameters.
            val params: MutableMap<String, String> =
                it.params.toMutableMap()
            params["tcCaptchaTicket"] = appTicket
            params["tcCaptchaRandstr"] = appRandStr
            retryMessage.setRequestParams(params)
            retryMessage.setShowProgress(it.isShowProgress)
            // The stored callback has an unknown type argument, so it must be cast to match the
            // Any? message.
            @Suppress("UNCHECKED_CAST")
            retryMessage.setCallback(it.callback as ResponseCallback<Any?>)
            NetRequestManager.getInstance().enqueue(retryMessage)
        }
        dismissCaptchaDialog()
    }

    /**
     * Clearing dialogRef inside the posted action lets the next showCaptchaDialog start from an
     * empty reference.
     */
    private fun dismissCaptchaDialog() {
        postAction {
            dialogRef?.get()?.dismiss()
            dialogRef = null
        }
    }
    /**
     * 显示人机（行为）验证界面
     *
     * @param activity [Activity]
     */
    private fun showCaptchaDialog(activity: Activity?) {
        activity?.let {
            postAction {
                // The dialog is constructed inside the posted action, so creation and show happen
                // on the TaskExecutor together.
                dialogRef = WeakReference(GlobalWebCaptchaDialog(activity))
                dialogRef?.get()?.show()
            }
        }
    }

    /**
     * Sends result code 0 with the error code and message joined into one string; the monitor is
     * tracked even when no login callback is registered.
     */
    private fun reportCaptchaFailure(appId: String, errorCode: String?, errorMessage: String?) {
        val sdkCallbackInstance = SDKCallbackInstance.getInstance()
        if (sdkCallbackInstance.hasCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)) {
            val callback =
                SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
            CallbackDispatcher.dispatch(
                0,
                "doCaptchaVerifyFail,errorCode:$errorCode,errorMessage:$errorMessage",
                if (callback is SDKCallback) callback else null
            )
        }

        RiverDataMonitor.getInstance().trackCaptchaVerifyFailed(appId, errorCode, errorMessage)
    }

    /**
     * Sends code -1 with the localized "r1_user_cancel" text, tracks the cancel, then closes the
     * dialog.
     */
    private fun reportCaptchaCancel(activity: Activity, appId: String) {
        val sdkCallbackInstance = SDKCallbackInstance.getInstance()
        if (sdkCallbackInstance.hasCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)) {
            val callback =
                SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
            CallbackDispatcher.dispatch(
                -1,
                ResourceUtils.getString(activity, "r1_user_cancel"),
                if (callback is SDKCallback) callback else null
            )
        }

        RiverDataMonitor.getInstance().trackCaptchaVerifyCancel(appId)
        dismissCaptchaDialog()
    }

    private fun runAction(action: () -> Unit) {
        action()
    }

    /**
     * Every dialog action goes through this, so show and dismiss both run via TaskExecutor.post
     * rather than on the caller's thread.
     */
    private fun postAction(action: () -> Unit) {
        TaskExecutor.getInstance().post { runAction(action) }
    }
}
