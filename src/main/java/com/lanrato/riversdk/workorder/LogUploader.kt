package com.lanrato.riversdk.workorder

import android.content.Context
import android.os.Build
import android.os.Process
import com.lanrato.riversdk.ShellExec
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.log.beans.InitRequestResult
import com.lanrato.riversdk.domain.DomainUrls
import com.lanrato.riversdk.request.NetRequestManager
import com.lanrato.riversdk.request.NetRequestMessage
import org.json.JSONObject

/**
 * Uploads this app's recent log (its own logcat lines) for a support work order to the log
 * upload address, with the work order's ids and token.
 */
object LogUploader {
    private const val TAG = "LogUploader"
    private const val MAX_LINES = 2000

    @JvmStatic
    fun upload(context: Context, workOrder: InitRequestResult) {
        if (!workOrder.isValid) {
            LogHelper.e(TAG, "work order incomplete: $workOrder")
            return
        }
        val params = mutableMapOf(
            "uploadRelateId" to workOrder.uploadRelateId,
            "uploadId" to workOrder.uploadId,
            "token" to workOrder.token,
            "packageName" to context.packageName,
            "device" to Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.VERSION.RELEASE,
            "log" to readLog()
        )
        post(context, params, "log upload") {}
    }

    /** Posts params to the log upload address; [uploaded] runs when the server took them. */
    internal fun post(context: Context, params: MutableMap<String, String>, what: String, uploaded: () -> Unit) {
        val message = NetRequestMessage.obtain<JSONObject?>()
        message.setContext(context)
        message.setMaxRetryTimes(1)
        message.setUrl(DomainUrls.tdUploadUrl)
        message.setRequestMethod(NetRequestMessage.RequestMethod.POST)
        message.setRequestParams(params)
        message.callback = object : ResponseCallback<JSONObject?> {
            override fun callbackSuccess(json: JSONObject?) {
                if (json?.optInt("result") == 1) {
                    LogHelper.i(TAG, "$what success")
                    uploaded()
                } else {
                    LogHelper.w(TAG, "$what fail msg = " + json?.optString("msg"))
                }
            }

            override fun callbackError(msg: String) {
                LogHelper.w(TAG, "$what net error msg = $msg")
            }
        }
        NetRequestManager.getInstance().enqueue(message)
    }

    /** The last lines this process wrote to logcat; "" where logcat cannot be read. */
    internal fun readLog(): String =
        ShellExec.exec("logcat -d -v time -t $MAX_LINES --pid=${Process.myPid()}", false).stdout ?: ""
}
