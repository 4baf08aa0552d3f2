/*
 * Turns the TraceRouteListener interface into three optional lambdas, one per event, that callers
 * can set at any time. Each listener method forwards to its lambda if one is set, and otherwise
 * drops the event.
 */
package com.lanrato.riversdk.traceroute

import com.lanrato.riversdk.core.diagnosis.net.traceroute.TraceRouteResult

class TraceRouteCallbacks : TraceRouteListener {
    /**
     * Each setter replaces the earlier lambda, so only the last one set for an event is called.
     */
    private var successCallback: ((TraceRouteResult) -> Unit)? = null
    private var updateCallback: ((String) -> Unit)? = null
    private var failedCallback: ((Int, String) -> Unit)? = null

    fun setOnSuccess(success: (TraceRouteResult) -> Unit) {
        this.successCallback = success
    }

    fun setOnUpdate(update: (String) -> Unit) {
        this.updateCallback = update
    }

    fun setOnFailed(failed: (Int, String) -> Unit) {
        this.failedCallback = failed
    }

    override fun onResult(traceRouteResult: TraceRouteResult) {
        successCallback?.invoke(traceRouteResult)
    }

    override fun onUpdate(text: String) {
        updateCallback?.invoke(text)
    }

    override fun onFailed(code: Int, reason: String) {
        failedCallback?.invoke(code, reason)
    }
}
