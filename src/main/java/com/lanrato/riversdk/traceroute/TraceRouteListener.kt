/*
 * Declares the three events a traceroute run reports: its final result, incremental text and
 * failure.
 */
package com.lanrato.riversdk.traceroute

import com.lanrato.riversdk.core.diagnosis.net.traceroute.TraceRouteResult

/**
 * TraceRoute 侦听器
 */
interface TraceRouteListener {

    fun onResult(traceRouteResult: TraceRouteResult)

    fun onUpdate(text: String)

    fun onFailed(code: Int, reason: String)
}
