package com.lanrato.riversdk.core.diagnosis.net.traceroute

import android.content.Context
import com.lanrato.riversdk.diagnosis.DiagnosisHelperManager
import com.lanrato.riversdk.traceroute.TraceRouteListener
import java.io.IOException
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

/**
 * Traceroute without raw sockets: `ping -c 1 -t TTL` for TTL 1, 2, ... up to [maxHops]; the
 * router that drops the packet answers "From <ip> ... Time to live exceeded", the target answers
 * with a reply. Targets the first diagnosis domain, or [target] when set. [start] blocks until
 * the target answers or [maxHops] is reached.
 */
object TraceRoute {
    const val CODE_UNKNOWN_HOST = 1
    const val CODE_PING_FAILED = 2

    @JvmStatic
    var target: String? = null

    @JvmStatic
    var maxHops = 30

    private var listener: TraceRouteListener? = null
    private val FROM = Regex("""[Ff]rom ([0-9a-fA-F.:]+)""")
    private val TIME = Regex("""time=([\d.]+ ?ms)""")

    fun setListener(listener: TraceRouteListener) {
        this.listener = listener
    }

    fun start(context: Context) {
        val host = target ?: DiagnosisHelperManager.getDiagnoseDomains().firstOrNull() ?: "127.0.0.1"
        val ip = try {
            InetAddress.getByName(host).hostAddress
        } catch (e: UnknownHostException) {
            listener?.onFailed(CODE_UNKNOWN_HOST, "unknown host $host")
            return
        }
        listener?.onUpdate("traceroute to $host ($ip), $maxHops hops max (${context.packageName})\n")
        val hops = ArrayList<String>()
        for (ttl in 1..maxHops) {
            val output = try {
                probe(ip, ttl)
            } catch (e: IOException) {
                listener?.onFailed(CODE_PING_FAILED, e.message ?: e.toString())
                return
            }
            val from = FROM.find(output)?.groupValues?.get(1)?.trimEnd(':')
            val time = TIME.find(output)?.groupValues?.get(1) ?: ""
            val line = if (from == null) "$ttl\t*\n" else "$ttl\t$from\t$time\n"
            hops.add(line.trimEnd())
            listener?.onUpdate(line)
            if (from == ip) {
                listener?.onResult(TraceRouteResult(host, ip, hops, true))
                return
            }
        }
        listener?.onResult(TraceRouteResult(host, ip, hops, false))
    }

    private fun probe(ip: String, ttl: Int): String {
        val process = ProcessBuilder("ping", "-n", "-c", "1", "-W", "1", "-t", ttl.toString(), ip)
            .redirectErrorStream(true).start()
        try {
            val output = process.inputStream.bufferedReader().readText()
            process.waitFor(3, TimeUnit.SECONDS)
            return output
        } finally {
            process.destroy()
        }
    }
}
