package com.lanrato.riversdk.ping

import com.lanrato.riversdk.common.log.LogHelper
import java.io.IOException
import java.net.Inet6Address
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Pings one host with the system `ping` command ([count] echo requests, [interval] seconds
 * apart) and hands its whole output to the listener. Blocks until the command ends: call it off
 * the main thread. When the command cannot run, the listener gets the reason instead.
 */
class PingTask @JvmOverloads constructor(
    private val listener: PingTaskListener,
    private val count: Int,
    private val interval: Float = 0.2f,
) {

    interface PingTaskListener {
        fun OnNetPingFinished(log: String)
    }

    /**
     * @param ipv6 ping over IPv6 (`ping -6`)
     * @param summaryOnly only the summary lines (`-q`), as the result parser reads them; the
     *   diagnosis log keeps every reply line
     */
    fun ping(host: String, ipv6: Boolean, summaryOnly: Boolean) {
        // Resolved here (by the same resolver as the rest of the SDK), so ping gets an address.
        val address = try {
            val all = InetAddress.getAllByName(host)
            ((if (ipv6) all.firstOrNull { it is Inet6Address } else null) ?: all.first()).hostAddress
        } catch (e: UnknownHostException) {
            listener.OnNetPingFinished("ping: $host: unknown host")
            return
        }
        val command = mutableListOf("ping", "-n")
        if (ipv6) command.add("-6")
        if (summaryOnly) command.add("-q")
        command += listOf(
            "-c", count.toString(),
            "-i", String.format(Locale.ROOT, "%.1f", interval),
            "-W", REPLY_TIMEOUT_S.toString(),
            address
        )
        listener.OnNetPingFinished(run(command))
    }

    private fun run(command: List<String>): String {
        var process: Process? = null
        return try {
            process = ProcessBuilder(command).redirectErrorStream(true).start()
            val output = process.inputStream.bufferedReader().readText()
            // The replies take count * interval seconds plus the wait for the last one.
            process.waitFor((count * interval).toLong() + REPLY_TIMEOUT_S + 1, TimeUnit.SECONDS)
            output.trimEnd()
        } catch (e: IOException) {
            LogHelper.w(TAG, "ping $command failed: $e")
            "ping ${command.last()} failed: ${e.message}"
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
            "ping ${command.last()} interrupted"
        } finally {
            process?.destroy()
        }
    }

    companion object {
        private const val TAG = "PingTask"
        private const val REPLY_TIMEOUT_S = 2
    }
}
