/*
 * Runs a singleton that pings on a timer through PingManager, buffers each result while it is
 * running, and on a separate timer stamps, serializes and posts the buffered results to the
 * configured upload URL. start stores the config and schedules both tasks on a two-thread pool.
 * stop cancels both tasks and drops unsent results. Each tick re-checks the running flag and the
 * remote setting, so the setting can silence the ticks without cancelling them. Each upload
 * attempt, and each failed upload, is sent as a tracking event that carries the config fields.
 */
package com.lanrato.riversdk.ping

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.model.NetConfig
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.request.NetRequestManager
import com.lanrato.riversdk.request.NetRequestMessage
import com.lanrato.riversdk.TimeUtils2
import com.google.gson.Gson
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class NetworkLatencyReporter private constructor() {

    companion object {

        const val TAG = "NetworkLatencyReporter"

        @Volatile
        private var instance: NetworkLatencyReporter? = null

        @JvmStatic
        fun getInstance(): NetworkLatencyReporter {
            return instance ?: synchronized(this) {
                instance ?: NetworkLatencyReporter().also { instance = it }
            }
        }
    }

    // 配置参数
    private var uploadUrl: String? = null

    // 定时调度器
    private val scheduler = Executors.newScheduledThreadPool(2)

    // 存储Ping结果
    private val pendingResults = CopyOnWriteArrayList<PingResult>()

    // 是否正在运行
    private val running = AtomicBoolean(false)

    private var pingTask: ScheduledFuture<*>? = null
    private var uploadTask: ScheduledFuture<*>? = null

    private var config: NetConfig? = null

    /**
     * A reporter that is already running is stopped first, which also discards its pending
     * results. If the setting disables reporting, nothing is scheduled and running stays false.
     */
    public fun start(context: Context, config: NetConfig) {

        if (running.get()) {
            stop()
        }

        if (isDisabled(context)) {
            return
        }

        this.uploadUrl = config.uploadUrl
        this.config = config

        running.set(true)

        // 每隔taskInterval秒执行一次Ping
        pingTask = scheduler.scheduleAtFixedRate({
            // This check runs on every tick because stop or a settings change can happen between
            // ticks. A skipped tick leaves the schedule itself in place. With an initial delay of
            // 0, the first ping runs at once.
            if (running.get() && !isDisabled(context)) {
                LogHelper.d(TAG, "executePingTask")
                ping(config)
            }


        }, 0, config.taskInterval, TimeUnit.SECONDS)

        // 首次上传延迟一个上传间隔
        uploadTask = scheduler.scheduleAtFixedRate({

            // Upload ticks start one interval late: an uploadInterval of 60 gives ticks at 60s,
            // 120s and so on, so pings started at 0s have time to report first.
            if (running.get() && !isDisabled(context)) {
                LogHelper.d(TAG, "uploadResults")
                uploadResults()
            }

        }, config.uploadInterval, config.uploadInterval, TimeUnit.SECONDS)
    }

    public fun stop() {
        // compareAndSet means only the call that flips running from true to false cancels
        // anything, so repeated stop calls do nothing. cancel(false) lets a tick that is already
        // running finish.
        if (running.compareAndSet(true, false)) {
            pingTask?.cancel(false)
            uploadTask?.cancel(false)
            pendingResults.clear()
        }
    }

    private fun isDisabled(context: Context): Boolean {

        // Only the exact string "0" disables reporting; any other value leaves it on. The settings
        // are read on every call, so a change takes effect on the next tick.
        return "0" == SDKInformation.getInstance().getRiverSDKSettings(context)
            .sdkNetworkLatencyReport

    }

    /**
     * 上传结果回调接口
     */
    interface UploadCallback {
        fun onSuccess(response: String)
        fun onFailure(errorMsg: String)
    }

    private fun ping(config: NetConfig) {
        PingManager.startPing(config, object : PingManager.PingResultCallback {
            override fun onPingComplete(result: PingResult) {

                // Results that arrive after stop are logged but never buffered.
                if (running.get()) {
                    // 将结果添加到待上传列表
                    pendingResults.add(result)
                }


                LogHelper.d(TAG, "executePingTask:result:$result")

            }


            override fun onPingError(error: String) {


                LogHelper.d(TAG, "onPingError:$error")

            }
        })
    }

    private fun uploadResults() {
        // With nothing buffered or no URL, the whole tick is skipped, including reportConfig.
        if (pendingResults.isEmpty() || uploadUrl == null) {
            return
        }

        pendingResults.forEach {

            // Every pending result gets the upload time, whatever time it held before.
            it.time = TimeUtils2.getSystemTimeMillis()
        }

        LogHelper.d(TAG, "uploadResults list: ${pendingResults}")

        // 复制待上传结果并清空原列表
        val resultsToUpload = ArrayList(pendingResults)
        // removeAll of the copied items, rather than clear, keeps any result that a ping callback
        // added after the copy was taken, so that result goes out with the next upload.
        pendingResults.removeAll(resultsToUpload)

        // enqueue is asynchronous, so reportConfig below runs before the upload outcome is known.
        upload(
            resultsToUpload, LogUploadCallback()
        )

        this.reportConfig(config)
    }

    private fun upload(
        ping: MutableList<PingResult>, callback: UploadCallback
    ) {

        val params = mutableMapOf<String, String>()

        // The whole batch is sent as one JSON array string in the form field "data".
        val pingList = Gson().toJson(ping)

        params["data"] = pingList
        val requestManager = NetRequestManager.getInstance()
        val netRequestMessage = NetRequestMessage.obtain<JSONObject>()
        netRequestMessage.maxRetryTimes = 1
        netRequestMessage.setUrl(uploadUrl)
        netRequestMessage.requestMethod = NetRequestMessage.RequestMethod.POST
        netRequestMessage.requestParams = params

        netRequestMessage.callback = object : ResponseCallback<JSONObject> {
            override fun callbackSuccess(json: JSONObject?) {
                var isSuccess = false

                if (json != null) {
                    // Success needs a non-null body whose "result" is 1. A null body or a missing
                    // key, which optInt reads as 0, counts as failure.
                    isSuccess = json.optInt("result") == 1
                }

                if (isSuccess) {
                    callback.onSuccess("success")
                } else {
                    val msg = json?.optString("msg") ?: ""
                    callback.onFailure(msg)
                    LogHelper.w(TAG, "doUpload fail msg = $msg")

                    reportFailure(config, msg)

                }
            }

            override fun callbackError(error: String) {

                // Transport errors take the same path as a rejected response: callback, warning
                // log and tracking event.
                callback.onFailure(error)
                LogHelper.w(TAG, "doUpload net error msg = $error")

                reportFailure(config, error)
            }

        }
        requestManager.enqueue(netRequestMessage)
    }

    /**
     * A missing config field becomes an empty string, so every key is present in the event.
     */
    private fun reportFailure(config: NetConfig?, msg: String?) {
        val params = HashMap<String, Any>()

        params["traceId"] = config?.traceId ?: ""
        params["serverId"] = config?.serverId ?: ""
        params["hosts"] = config?.hosts?.joinToString(",") ?: ""
        params["uploadUrl"] = config?.uploadUrl ?: ""
        params["pingInterval"] = config?.pingInterval ?: ""
        params["pingCount"] = config?.pingCount ?: ""
        params["taskInterval"] = config?.taskInterval ?: ""
        params["uploadInterval"] = config?.uploadInterval ?: ""
        params["msg"] = msg ?: ""

        // 埋点上报
        RiverDataMonitor.getInstance().trackEvent(
            "custom_sdk_func", "net_latency_upload_failed", params
        )

    }

    /**
     * Called for every upload tick that had data, whether the upload later succeeds or fails.
     */
    private fun reportConfig(config: NetConfig?) {
        val params = HashMap<String, Any>()

        params["traceId"] = config?.traceId ?: ""
        params["serverId"] = config?.serverId ?: ""
        params["hosts"] = config?.hosts?.joinToString(",") ?: ""
        params["uploadUrl"] = config?.uploadUrl ?: ""
        params["pingInterval"] = config?.pingInterval ?: ""
        params["pingCount"] = config?.pingCount ?: ""
        params["taskInterval"] = config?.taskInterval ?: ""
        params["uploadInterval"] = config?.uploadInterval ?: ""

        // 埋点上报
        RiverDataMonitor.getInstance().trackEvent(
            "custom_sdk_func", "net_latency_upload", params
        )
    }

    /**
     * The default callback only logs.
     */
    internal class LogUploadCallback : UploadCallback {
        override fun onSuccess(response: String) {
            LogHelper.d(TAG, "Upload success: $response")
        }

        override fun onFailure(errorMsg: String) {
            LogHelper.e(TAG, "Upload failed: $errorMsg")
        }
    }
}
