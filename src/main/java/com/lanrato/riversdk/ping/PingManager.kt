/*
 * Runs a one-shot network diagnosis and a repeating latency probe, both driven through PingTask.
 * The diagnosis is started by initialize(). It gathers the local IP, gateway and DNS into shared
 * fields, then pings configured domains, localhost, the local IP, the gateway and DNS. Every line
 * goes to the registered PingLogListener. configure() checks and corrects a NetConfig, keeps it in
 * netConfig, then starts NetworkLatencyReporter. startPing() probes one host per call, in
 * rotation, and hands parsed results to a PingResultCallback. stopPing() stops the reporter and
 * reports the kept config.
 */
package com.lanrato.riversdk.ping

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.model.NetConfig
import com.lanrato.riversdk.diagnosis.DiagnosisHelperManager
import com.lanrato.riversdk.module.ModuleInitializer
import com.lanrato.riversdk.ping.NetworkLatencyReporter
import com.lanrato.riversdk.NetworkUtils
import java.net.InetAddress
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.ceil

/**
 * A singleton, so the diagnosis fields, host cursor and log listener are shared by every caller,
 * and each diagnosis run overwrites the previous values.
 */
object PingManager : PingTask.PingTaskListener, ModuleInitializer {

    private const val LOCALHOST_IP = "127.0.0.1"
    private const val WIFI_NETWORK_TYPE = "WIFI"
    const val TAG = "PingManager"

    /**
     * Stays null unless the connection type is WIFI; pingGateway depends on that.
     */
    private var gatewayIp: String? = null
    private var netType: String = ""
    private var dns1: String? = null
    private var dns2: String? = null
    private var localIp = ""
    private var hostList: List<String> = ArrayList()
    private var hasNetwork: Boolean = true
    /**
     * A rotating cursor into NetConfig.hosts that persists across startPing calls.
     */
    private val hostIndex: AtomicInteger = AtomicInteger(0)
    private var netConfig : NetConfig? = null
    /**
     * Created by pingHosts and then reused by the localhost, local IP, gateway and DNS pings;
     * while it is null those pings are skipped silently by the ?. calls.
     */
    private var pingTask: PingTask? = null

    private fun pingLocalhost(context: Context) {
        logSeparator()

        val message =
            ResourceUtils.getString(context, "r1_sdk_diagnosis_ping_tip") + LOCALHOST_IP
        logMessage(message)

        // Ping localhost
        pingTask?.ping(LOCALHOST_IP, false, false)
    }

    /**
     * Precondition: gatewayIp is non-null. runDiagnosis only calls this on WIFI, after
     * getGatewayIp has filled it.
     */
    private fun pingGateway(context: Context) {
        logSeparator()

        val message = ResourceUtils.getString(
            context, "r1_sdk_diagnosis_ping_content",
            ResourceUtils.getString(context, "r1_sdk_diagnosis_local_gateway_text")
        ) + gatewayIp
        logMessage(message)

        // Ping gateway
        pingTask?.ping(gatewayIp!!, false, false)
    }

    private fun pingHosts(context: Context) {
        // Each host gets a new three-count PingTask, so the last one created is the one the later
        // steps in runDiagnosis reuse.
        for (host in hostList) {
            pingTask = PingTask(this, 3)
            logSeparator()

            val message =
                ResourceUtils.getString(context, "r1_sdk_diagnosis_ping_content", ResourceUtils.getString(context,"r1_sdk_diagnosis_local_host_text")) + host
            logMessage(message)

            pingTask?.ping(host, false, false)
        }
    }

    /**
     * Each DNS server is pinged only if it was found; with one server, only dns1 is pinged.
     */
    private fun pingDnsServers(context: Context) {
        dns1?.let { dns1 ->
            logSeparator()

            val message = ResourceUtils.getString(context, "r1_sdk_diagnosis_ping_content",
                ResourceUtils.getString(context,"r1_sdk_diagnosis_local_dns1_text")
            ) + dns1
            logMessage(message)
            pingTask?.ping(dns1, false, false)
        }

        dns2?.let { dns2 ->
            logSeparator()
            val message = ResourceUtils.getString(context,"r1_sdk_diagnosis_ping_content", ResourceUtils.getString(context,"r1_sdk_diagnosis_local_dns2_text")
            ) + dns2
            logMessage(message)

            pingTask?.ping(dns2, false, false)
        }
    }

    private fun pingLocalIp(context: Context) {
        logSeparator()

        val message = ResourceUtils.getString(context,"r1_sdk_diagnosis_ping_content", ResourceUtils.getString(context,"r1_sdk_diagnosis_local_ip_text")) + localIp
        logMessage(message)

        pingTask?.ping(localIp, false, false)
    }

    private fun runDiagnosis(context: Context) {
        // 1. 网络信息
        logMessage(getName())
        // Network availability decides whether any address lookups or pings happen at all.
        hasNetwork = NetworkUtils.isNetworkAvailable(context)
        netType = SDKInformation.getInstance().connectionType

        // Cleared on every run so values from an earlier diagnosis never leak into this one.
        gatewayIp = null
        dns1 = null
        dns2 = null
        if (hasNetwork) {
            hasNetwork = true
            // WIFI 网络
            if (WIFI_NETWORK_TYPE == netType) {
                localIp = NetworkUtils.getLocalIpByWifi(context)
                gatewayIp = NetworkUtils.getGatewayIp(context)
            } else {
                localIp = NetworkUtils.getLocalIpBy3G()
            }
            logMessage(ResourceUtils.getString(context, "r1_sdk_diagnosis_local_ip") + "\t" + localIp)
        } else {
            // With no network, the logged local IP is the loopback address.
            hasNetwork = false
            logMessage(ResourceUtils.getString(context, "r1_sdk_diagnosis_local_ip") + "\t" + LOCALHOST_IP)

        }
        netType = SDKInformation.getInstance().connectionType

        gatewayIp?.let { gatewayIp ->
            logMessage(ResourceUtils.getString(context, "r1_sdk_diagnosis_local_gate_wap") + "\t" + gatewayIp)
        }

        if (hasNetwork) {
            val dnsServers = NetworkUtils.getLocalDns(context)
            if (dnsServers.isNotEmpty()) {
                dns1 = dnsServers[0]
            }
            if (dnsServers.size > 1) {
                dns2 = dnsServers[1]
            }
            logMessage(ResourceUtils.getString(context, "r1_sdk_diagnosis_local_dns") + "\t" + dns1 + "," + dns2)

        } else {
            logMessage(ResourceUtils.getString(context, "r1_sdk_diagnosis_local_dns") + "\t" + "0.0.0.0,0.0.0.0")

        }

        // 2. Ping 诊断
        hostList = DiagnosisHelperManager.getDiagnoseDomains()

        // pingHosts must run first because it creates the PingTask that the later pings reuse.
        if (hasNetwork) {
            pingHosts(context)
            pingLocalhost(context)
            pingLocalIp(context)
            if (WIFI_NETWORK_TYPE == netType) {
                pingGateway(context)
            }
            pingDnsServers(context)

            logSeparator()
        } else {
            logMessage("\n\n" + ResourceUtils.getString(context, "r1_sdk_diagnosis_no_network_text"))
        }
    }

    /**
     * Raw ping output from the diagnosis tasks is forwarded to the log listener unchanged.
     */
    override fun OnNetPingFinished(log: String) {
        logMessage(log)
    }

    // ---------- 日志输出 ----------

    interface PingLogListener {
        fun onPingLog(log: String)
    }

    private var logListener: PingLogListener? = null

    fun setLogListener(listener: PingLogListener) {
        logListener = listener
    }

    /**
     * When no listener is set, messages are dropped.
     */
    private fun logMessage(message: String) {
        logListener?.onPingLog(message)
    }

    // ---------- Implement: Module initial ----------

    override fun getName(): String {
        return "---------- Ping Task ----------"
    }

    override fun initialize(context: Context) {
        runDiagnosis(context)
    }


    // 回调接口
    interface PingResultCallback {
        fun onPingComplete(result: PingResult)
        fun onPingError(error: String)
    }

    /**
     * Bridges one PingTask run to a PingResultCallback by parsing its raw output together with the
     * config and host it was started with.
     */
    class PingResultListener(
        private val netConfig: NetConfig,
        private val host: String,
        private val hostIp: String,
        private val callback: PingResultCallback
    ) : PingTask.PingTaskListener {
        override fun OnNetPingFinished(pingOutput: String) {
            val pingResult = PingResultParser.parse(pingOutput, netConfig, host, hostIp)
            // A parse result of null is reported as an error rather than as a completion.
            if (pingResult != null) {
                callback.onPingComplete(pingResult)
            } else {
                callback.onPingError("Failed to parse ping result")
            }
        }
    }


    fun startPing(netConfig: NetConfig, callback: PingResultCallback) {
        try {
            // Wraps the cursor once it passes the end. For example, with 3 hosts and hostIndex at
            // 3, 3+1 > 3 resets it to 0, so host 0 is used and the cursor moves to 1. With an
            // empty host list, hosts[0] throws and the catch reports the error.
            if (hostIndex.get() + 1 > netConfig.hosts.size) {
                hostIndex.set(0)
            }
            val index = hostIndex.getAndIncrement()
            val host = netConfig.hosts[index]
            // Resolved before the network check. A name that cannot be resolved becomes "" instead
            // of throwing.
            val hostIp = resolveIp(host)

            val context = SDKInformation.getInstance().context
            // With no network, it returns without calling the callback. A null context skips the
            // check and pings anyway.
            if (context != null && !NetworkUtils.isNetworkAvailable(context)) {
                return
            }
            
            val pingTask = PingTask(
                PingResultListener(netConfig, host, hostIp, callback),
                netConfig.pingCount,
                netConfig.pingInterval
            )
            pingTask.ping(host, false, true)
        } catch (e: Exception) {
            // Any exception, including a bad host index, reaches the caller through onPingError
            // instead of propagating.
            callback.onPingError(e.message ?: "Unknown error")
        }
    }


    private fun logSeparator() {
        logMessage("");
    }

    private fun resolveIp(host: String): String {
        return try {
            InetAddress.getByName(host).hostAddress
        } catch (e: Exception) {
            ""
        }
    }



    /**
     * Missing config values are sent as empty strings, so the event always carries the same eight
     * keys.
     */
    private fun trackStart(config: NetConfig?) {
        val params = HashMap<String, Any>()
        params["traceId"] = config?.traceId ?: ""
        params["serverId"] = config?.serverId ?: ""
        params["hosts"] = config?.hosts?.joinToString(",") ?: ""
        params["uploadUrl"] = config?.uploadUrl ?: ""
        params["pingInterval"] = config?.pingInterval ?: ""
        params["pingCount"] = config?.pingCount ?: ""
        params["taskInterval"] = config?.taskInterval ?: ""
        params["uploadInterval"] = config?.uploadInterval ?: ""
        RiverDataMonitor.getInstance().trackEvent(
            "custom_sdk_func", "net_latency_start", params
        )

    }

    private fun trackStop(config: NetConfig?) {
        val params = HashMap<String, Any>()
        params["traceId"] = config?.traceId ?: ""
        params["serverId"] = config?.serverId ?: ""
        params["hosts"] = config?.hosts?.joinToString(",") ?: ""
        params["uploadUrl"] = config?.uploadUrl ?: ""
        params["pingInterval"] = config?.pingInterval ?: ""
        params["pingCount"] = config?.pingCount ?: ""
        params["taskInterval"] = config?.taskInterval ?: ""
        params["uploadInterval"] = config?.uploadInterval ?: ""
        RiverDataMonitor.getInstance().trackEvent(
            "custom_sdk_func", "net_latency_stop", params
        )
    }

    /**
     * Reports whichever config configure() last stored, even one that failed validation.
     */
    fun stopPing() {
        NetworkLatencyReporter.getInstance().stop()
        trackStop(netConfig)
    }

    fun configure(context: Context, config: NetConfig) {
        // Stored before validation, so later fixes to the same object are also seen through
        // netConfig.
        netConfig = config
        
        // 校验每个配置项，无效时使用默认值
        if (config.pingInterval <= 0) {
            val defaultInterval = 0.2f
            LogHelper.e(TAG, "Invalid pingInterval: ${config.pingInterval}, must be greater than 0")
            config.pingInterval = defaultInterval
        }
        if (config.pingCount <= 0) {
            val defaultCount = 10
            LogHelper.e(TAG, "Invalid pingCount: ${config.pingCount}, must be greater than 0")
            config.pingCount = defaultCount
        }
        if (config.taskInterval <= 0) {
            val defaultTaskInterval = 5L
            LogHelper.e(TAG, "Invalid taskInterval: ${config.taskInterval}, must be greater than 0")
            config.taskInterval = defaultTaskInterval
        }
        if (config.uploadInterval <= 0) {
            val defaultUploadInterval = 60L
            LogHelper.e(TAG, "Invalid uploadInterval: ${config.uploadInterval}, must be greater than 0")
            config.uploadInterval = defaultUploadInterval
        }

        // 额外的逻辑校验
        val totalPingTime = config.pingCount * config.pingInterval
        // Makes sure one probe round fits within a task interval. For example, pingCount 15 ×
        // pingInterval 0.5 = 7.5 exceeds a taskInterval of 5, so taskInterval becomes ceil(7.5) =
        // 8.
        if (totalPingTime > config.taskInterval) {
            LogHelper.w(TAG, "pingCount * pingInterval (${totalPingTime}) is greater than taskInterval (${config.taskInterval}), adjusting taskInterval")
            config.taskInterval = ceil(totalPingTime).toLong()
        }

        // 校验 hosts 列表
        if (config.hosts.isEmpty()) {
            LogHelper.e(TAG, "Invalid host: host cannot be empty")
            return
        }

        // 校验 uploadUrl
        if (config.uploadUrl.isBlank()) {
            LogHelper.e(TAG, "Invalid uploadUrl: uploadUrl cannot be empty")
            return
        }
        
        NetworkLatencyReporter.getInstance().start(context, config)
        trackStart(netConfig)
    }

}
