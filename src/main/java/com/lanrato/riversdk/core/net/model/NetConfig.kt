package com.lanrato.riversdk.core.net.model

/**
 * How the network latency report runs: the hosts pinged in turn, how often and how many times,
 * and where the results go. Intervals: pingInterval in seconds, taskInterval and uploadInterval
 * in seconds.
 */
data class NetConfig(
    var traceId: String? = null,
    var serverId: String? = null,
    var hosts: List<String> = emptyList(),
    var uploadUrl: String = "",
    var pingInterval: Float = 0.2f,
    var pingCount: Int = 10,
    var taskInterval: Long = 5L,
    var uploadInterval: Long = 60L
)
