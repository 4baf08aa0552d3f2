package com.lanrato.riversdk.tcping

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

/**
 * TCP connect test: opens [times] connections to [port] of each address in turn and reports the
 * time each took. [start] blocks until every connection has been tried: call it off the main
 * thread. Each result line goes to the callback and to [logs].
 */
class TcpPingSession private constructor() {

    interface TcpPingCallback {
        fun OnNetSocketFinished(log: String?)
        fun OnNetSocketUpdated(log: String?)
    }

    var addresses: Array<InetAddress>? = null
    var logs: MutableList<String> = ArrayList()
    private var callback: TcpPingCallback? = null

    fun setCallback(callback: TcpPingCallback) {
        this.callback = callback
    }

    fun start() {
        val targets = addresses
        if (targets.isNullOrEmpty()) {
            finish("TCP connect: no address to test\n")
            return
        }
        var succeeded = 0
        var total = 0
        for (address in targets) {
            update("connect to ${address.hostAddress}:$port\n")
            var elapsedSum = 0L
            var ok = 0
            repeat(times) { attempt ->
                total++
                val started = System.currentTimeMillis()
                val line = try {
                    Socket().use { it.connect(InetSocketAddress(address, port), timeoutMs) }
                    val elapsed = System.currentTimeMillis() - started
                    elapsedSum += elapsed
                    ok++
                    "${attempt + 1}'s time=${elapsed}ms, success\n"
                } catch (e: IOException) {
                    "${attempt + 1}'s time=${System.currentTimeMillis() - started}ms, fail: ${e.message}\n"
                }
                update(line)
            }
            succeeded += ok
            val avg = if (ok > 0) elapsedSum / ok else 0
            update("${address.hostAddress}: $ok/$times connected, average ${avg}ms\n\n")
        }
        finish("TCP connect finished: $succeeded/$total connected\n\n")
    }

    private fun update(line: String) {
        logs.add(line.trimEnd())
        callback?.OnNetSocketUpdated(line)
    }

    private fun finish(line: String) {
        logs.add(line.trimEnd())
        callback?.OnNetSocketFinished(line)
    }

    companion object {
        /** The port the SDK's server answers on (HTTPS). */
        @JvmStatic
        var port = 443

        @JvmStatic
        var times = 3

        @JvmStatic
        var timeoutMs = 3000

        @JvmStatic
        fun create(): TcpPingSession = TcpPingSession()
    }
}
