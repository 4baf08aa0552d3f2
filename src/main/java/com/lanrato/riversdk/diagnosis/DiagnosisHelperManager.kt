/*
 * Runs a network diagnosis one run at a time and routes log uploads around it. start launches a
 * background coroutine that writes environment lines into a shared buffer and passes the buffer
 * through trace route, TCP and ping handlers. The coroutine then logs the buffer, reports the
 * outcome as an analytics event and runs any upload queued meanwhile. While a run is active,
 * onLogResult parks the work order in uploadTask; otherwise it uploads at once. The running flag,
 * the buffer and the pending task are the state these paths share.
 */
package com.lanrato.riversdk.diagnosis

import android.app.Activity
import android.content.Context
import android.os.Build
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.log.beans.InitRequestResult
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.ping.PingLogBuffer
import com.lanrato.riversdk.tcping.TcpLogBuffer
import com.lanrato.riversdk.traceroute.TraceRouteLogger
import com.lanrato.riversdk.NetworkUtils
import com.lanrato.riversdk.workorder.LogUploader
import com.lanrato.riversdk.workorder.WorkOrderHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.Volatile
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

object DiagnosisHelperManager {
    const val TAG = "DiagnosisHelperManager"

    /**
     * Time in milliseconds of the last accepted onLogResult call; starting at 0 lets the first
     * call through.
     */
    private var lastCheckTime: Long = 0

    /**
     * Written from the IO coroutine and read by callers of start and onLogResult, so it is
     * volatile.
     */
    @Volatile
    private var running = false
    /**
     * Upload deferred while a diagnosis runs; a newer request replaces it, and its run clears it.
     */
    private var uploadTask: DiagnosisUploadTask? = null
    /**
     * Shared with every handler as logInfo and emptied after each run.
     */
    private val logBuffer = StringBuilder(256)
    private lateinit var applicationContext: Context

    fun start(activity: Activity) {
        applicationContext = activity.applicationContext
        // The context is refreshed even when a run is in progress; a second start then returns
        // without launching.
        if (running) return
        running = true

        val exceptionHandler = DiagnosisExceptionHandler()
        val scope = CoroutineScope(SupervisorJob() + CoroutineName(TAG))
        // Failures in this coroutine go to DiagnosisExceptionHandler, and on that path the
        // deferred upload is not run.
        GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
            val startTime = System.currentTimeMillis()
            runDiagnosisAsync(applicationContext, scope)
            LogHelper.i(TAG, "$TAG pass time:${System.currentTimeMillis() - startTime}ms")
            uploadTask?.run()
        }
    }

    fun getDiagnoseDomains(): List<String> {
        return HostDRManager.getInstance().diagnoseDomains
    }

    fun onLogResult(context: Context, logResult: JSONObject?) {
        applicationContext = context.applicationContext
        // Requests closer than 10 seconds apart are dropped: with lastCheckTime at 20000, a call
        // at 29999 is rejected and one at 30000 is accepted. Rejected calls leave lastCheckTime
        // unchanged.
        if (logResult == null || System.currentTimeMillis() - lastCheckTime < 10_000) {
            LogHelper.e(TAG, "logResult is null or upload too frequently")
            return
        }
        lastCheckTime = System.currentTimeMillis()
        if (running) {
            uploadTask = DiagnosisUploadTask(applicationContext, WorkOrderHandler.handleCreateUploadWorkOrder(logResult))
        } else {
            LogUploader.upload(context, WorkOrderHandler.handleCreateUploadWorkOrder(logResult))
        }
    }

    private suspend fun runDiagnosisAsync(context: Context, scope: CoroutineScope) {
        appendDiagnosisStart()
        appendEnvironmentInfo(context)

        // ---- chain start ----
        runChecks(context, scope)
        // ---- chain end ----

        appendDiagnosisEnd()
        flushLog()

        // running is cleared before start goes on to run uploadTask, so an onLogResult arriving
        // after this point uploads directly.
        running = false
        reportNetworkCheck(true, "")
    }

    private suspend fun runChecks(context: Context, scope: CoroutineScope) {
        // Handlers run in this list order, and each decides whether the rest run by calling
        // proceed on its chain.
        val handlers = mutableListOf<DiagnosisHandler>(
            TraceRouteLogger(),
            TcpLogBuffer(),
            PingLogBuffer()
        )
        val chain = DiagnosisChainImpl(
            applicationContext = context,
            handlers = handlers,
            index = 0,
            scope = scope,
            logInfo = logBuffer
        )
        chain.proceed()
    }

    private fun reportNetworkCheck(isSuccess: Boolean, failReason: String) {
        val data = HashMap<String, Any>()
        data["eventValue"] = if (isSuccess) "success" else "fail"
        if (!isSuccess) {
            data["event_reason"] = failReason
        }
        RiverDataMonitor.getInstance().trackEvent(
            "custom_sdk_func",
            "check_network",
            data
        )
    }

    /**
     * Each line is a resource label, a tab and a value, and a blank line separates this block from
     * the chain output.
     */
    private fun appendEnvironmentInfo(context: Context) {
        appendLine(ResourceUtils.getString(context, "r1_sdk_diagnosis_app_name") + "\t" + SDKInformation.getInstance().serverUrl)
        appendLine(ResourceUtils.getString(context, "r1_sdk_diagnosis_app_version") + "\t" + SDKInformation.getInstance().deviceHash);
        appendLine(ResourceUtils.getString(context, "r1_sdk_diagnosis_brand_model") + "\t" + Build.MANUFACTURER + ":" + Build.BRAND + ":" + Build.MODEL);
        appendLine(ResourceUtils.getString(context, "r1_sdk_diagnosis_os_version") + "\t" + SDKInformation.getInstance().processName)

        if (NetworkUtils.isNetworkAvailable(context)) {
            appendLine(ResourceUtils.getString(context, "r1_sdk_diagnosis_is_has_net") + "\t" + ResourceUtils.getString(context, "r1_sdk_diagnosis_has_net"))
        } else {
            appendLine(ResourceUtils.getString(context, "r1_sdk_diagnosis_is_has_net") + "\t" + ResourceUtils.getString(context, "r1_sdk_diagnosis_no_net"))
        }
        appendLine(ResourceUtils.getString(context, "r1_sdk_diagnosis_current_net") + "\t" + SDKInformation.getInstance().connectionType)
        appendLine("")
    }

    private fun appendDiagnosisStart() = appendLine("\n============ Diagnosis start ============")

    private fun appendDiagnosisEnd() = appendLine("============ Diagnosis end ============")

    private fun flushLog() {
        // The whole diagnosis goes out as one debug log entry, then the buffer is emptied for the
        // next run.
        LogHelper.d(logBuffer.toString())
        logBuffer.clear()
    }

    private fun appendLine(msg: String) = logBuffer.append(msg).append("\n")

    class DiagnosisUploadTask(
        private val applicationContext: Context,
        private val handleCreateUploadWorkOrder: InitRequestResult
    ) : Runnable {
        override fun run() {
            LogUploader.upload(applicationContext, handleCreateUploadWorkOrder)
            uploadTask = null
        }
    }

    class DiagnosisExceptionHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            LogHelper.e(TAG,"happen error:" + exception.message)
            exception.printStackTrace()
            // Partial output is discarded so the next run starts from an empty buffer, and
            // resetting running lets a later start launch again.
            logBuffer.clear()
            running = false
            reportNetworkCheck(false, exception.message ?: "")
        }
    }
}
