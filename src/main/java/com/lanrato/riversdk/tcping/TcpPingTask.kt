package com.lanrato.riversdk.tcping

import android.content.Context
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.module.ModuleInitializer
import com.lanrato.riversdk.NetworkUtils
import java.net.InetAddress
import java.net.UnknownHostException

object TcpPingTask : TcpPingSession.TcpPingCallback, ModuleInitializer {
    private var listener: TcpLogListener? = null
    private var session: TcpPingSession? = null
    private var resolvedAddresses: Array<InetAddress>? = null
    private val logLines: MutableList<String> = ArrayList()

    /**
     * tcpping 日志监听器
     */
    interface TcpLogListener {
        /**
         * 会回调多次
         * 每次回调都会返回对应的日志文本信息
         * @param log 日志文本信息，非null字符串
         */
        fun onTcpLog(log: String)
    }

    private fun logDnsResult(context: Context, passTimeTip: String) {
        val sb = StringBuilder()

        var index = 0
        // Each address also goes into logLines, which initialize hands to the session as its logs.
        val size = resolvedAddresses?.size ?: 0
        while (index < size) {
            resolvedAddresses?.get(index)?.hostAddress?.let { logLines.add(it) }

            sb.append(resolvedAddresses?.get(index)?.hostAddress).append("\n")
            index++
        }

        // Drops the newline after the last address; resolveDomain calls this only after a
        // successful lookup.
        sb.deleteCharAt(sb.length - 1)

        logLine(ResourceUtils.getString(context , "ri_sdk_diagnosis_dns_parse_result") + ":\n" + sb.toString())
        logLine(ResourceUtils.getString(context , "ri_sdk_diagnosis_dns_parse_time") + ":" + passTimeTip)
        logLine("")
    }

    private fun logLine(message: String) {
        // Every line gets a trailing newline, while the session callbacks below forward their text
        // as it arrives.
        listener?.onTcpLog(message + "\n")
    }

    override fun OnNetSocketFinished(log: String?) {
        log?.let {
            listener?.onTcpLog(it)
        }
    }

    override fun OnNetSocketUpdated(log: String?) {
        log?.let {
            listener?.onTcpLog(it)
        }
    }

    fun setListener(onTcpListener: TcpLogListener) {
        listener = onTcpListener
    }

    private fun resolveDomain(context: Context, domain: String): Boolean {

        val (formatTimeText,remoteInet) = resolveWithDuration(domain)

        var parsedSucceed = false
        resolvedAddresses = remoteInet

        remoteInet?.let {
            parsedSucceed = true
            // Cleared before logDnsResult refills it, so addresses from an earlier run are not
            // carried over.
            logLines.clear()
            /// dns 解析成功
            logDnsResult(context, formatTimeText)
        } ?: run {
            /// dns 解析失败
            logLine(ResourceUtils.getString(context , "ri_sdk_diagnosis_dns_parse_result") + ":\t" + ResourceUtils.getString(context , "ri_sdk_diagnosis_dns_parse_fail"))
            logLine(ResourceUtils.getString(context , "ri_sdk_diagnosis_dns_parse_time") + ":\t" + formatTimeText)
        }
        return parsedSucceed
    }

    private fun resolveTimed(domain: String): Map<String, Any?> {

        var remoteInet: Array<InetAddress>? = null
        var exception: UnknownHostException? = null

        val startTime = System.currentTimeMillis()
        try {
            // getAllByName either returns the addresses or throws; only UnknownHostException is
            // caught, which leaves remoteInet null.
            remoteInet = InetAddress.getAllByName(domain)
        } catch (e: UnknownHostException) {
            exception = e
        }
        val useTime = System.currentTimeMillis() - startTime

        exception?.printStackTrace()

        return mapOf("remoteInet" to remoteInet, "useTime" to useTime)
    }

    private fun resolveWithDuration(domain: String): Pair<String, Array<InetAddress>?> {
        val fnResult=resolveTimed(domain)

        // A lookup over 1000 ms, strictly, is shown in whole seconds by integer division: 2500
        // gives 2s, while 1000 gives 1000ms.
        val useTime  = fnResult["useTime"] as Long
        val remoteInet = fnResult["remoteInet"] as Array<InetAddress>?

        val passTimeTip = if(useTime > 1000) {
            "${useTime / 1000}s"
        } else {
            "${useTime}ms"
        }

        return Pair(passTimeTip,remoteInet)
    }

    override fun initialize(context: Context) {
        if(!NetworkUtils.isNetworkAvailable(context)) return

        logLine(getName())

        // When getSld gives no domain, nothing beyond the task name is logged.
        val targetDomain =HostDRManager.getInstance().getSld()?.let {domainName->
            "www.$domainName"
        }
        targetDomain?.also { domain->
            logLine("${ResourceUtils.getString(context , "ri_sdk_diagnosis_domain_parse_text")}\n$domain")
            val isParsed = resolveDomain(context, domain)
            // The session starts only after a successful lookup, with the same addresses and list
            // that were just logged.
            if (isParsed) {
                session= TcpPingSession.create()
                session?.addresses = resolvedAddresses
                session?.logs = logLines
                session?.setCallback(this)
                session?.start()
            }
        }
    }

    override fun getName(): String {
        return "---------- TCPing Task -----------"
    }

}
