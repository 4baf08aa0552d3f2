package com.lanrato.riversdk.core.diagnosis.net.traceroute

/**
 * One finished traceroute: the target, its address, one line per hop, and whether the target
 * itself answered.
 */
data class TraceRouteResult(
    val host: String,
    val ip: String,
    val hops: List<String>,
    val reached: Boolean
)
