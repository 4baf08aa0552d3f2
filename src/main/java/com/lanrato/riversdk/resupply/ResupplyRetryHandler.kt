/*
 * Wraps a resupply request so that a failed send is repeated and, on final failure, a retry dialog
 * is shown before the outer callback hears of it. sendWithRetry calls itself until a result
 * succeeds or retryCount reaches maxRetries. The callback set in init passes cancel and success
 * straight through to outerCallback. The companion's volatile flag is shared by every instance. It
 * is set when a dialog opens and cleared by ResupplyDialogListener, so a failure while the dialog
 * is up does not open another.
 */
package com.lanrato.riversdk.resupply

import android.app.Activity
import com.lanrato.riversdk.resupplymodel.ResupplyInfo
import com.lanrato.riversdk.resupplymodel.ServerResult
import com.lanrato.riversdk.resupplytask.BaseResupplyHandler
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.resupply2.ResupplyDialogHelper
import com.lanrato.riversdk.resupplycallback.ResupplyCallback
import com.lanrato.riversdk.purchasehandler.PurchaseHandler
import org.json.JSONObject

class ResupplyRetryHandler constructor(name: String, resupplyInfo: ResupplyInfo, private val outerCallback: ResupplyCallback<JSONObject>) : BaseResupplyHandler(name, resupplyInfo) {
    companion object {
        @Volatile
        private var dialogShowing = false

        @JvmStatic
        fun setDialogShowing(dialogShowing: Boolean) {
            ResupplyRetryHandler.dialogShowing = dialogShowing
        }
    }

    private val maxRetries = 2

    /**
     * Counts calls to super.sendWithRetry made by this instance. With maxRetries 2, a first
     * failure raises it to 2 and a second failure returns that result, so super is called at most
     * twice.
     */
    private var retryCount = 1


    init {
        setup()
        setResupplyCallback(object : ResupplyCallback<JSONObject?> {
            override fun onResupplyCancel() {
                outerCallback.onResupplyCancel()
            }

            override fun onResupplyFailure(error: String?, resupplyInfo: ResupplyInfo?) {
                val currentActivity = RiverSDKApplicationProxy.getCurrentActivity()
                // The dialog is requested before outerCallback is told of the failure.
                showRetryDialog(currentActivity)
                outerCallback.onResupplyFailure(error, resupplyInfo)
            }

            override fun onResupplySuccess(serverResult: JSONObject?, resupplyInfo: ResupplyInfo?) {
                outerCallback.onResupplySuccess(serverResult, resupplyInfo)
            }
        })
    }

    override fun sendWithRetry(serverAction: PurchaseHandler): ServerResult {
        val serverResult = super.sendWithRetry(serverAction)
        if (serverResult.isSuccess()) {
            return serverResult
        }
        // 失败时重新请求，直到达到最大次数
        if (retryCount == maxRetries) {
            return serverResult
        }
        retryCount += 1
        return sendWithRetry(serverAction)
    }

    fun showRetryDialog(activity: Activity?) {
        // 对话框显示期间不再重复弹出
        if (dialogShowing) {
            return
        }
        dialogShowing = true
        ResupplyDialogHelper.showResupplyDialog(activity, ResupplyDialogListener())
    }

}
