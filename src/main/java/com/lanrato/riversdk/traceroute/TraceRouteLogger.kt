/*
 * Runs a traceroute as one diagnosis step and collects its progress and failure text in a buffer.
 * The traceroute runs in the chain's scope while later handlers proceed. Once it finishes, the
 * buffer is copied into the chain's log.
 */
package com.lanrato.riversdk.traceroute

import com.lanrato.riversdk.core.diagnosis.net.traceroute.TraceRoute
import com.lanrato.riversdk.core.diagnosis.net.traceroute.TraceRouteResult
import com.lanrato.riversdk.diagnosis.DiagnosisHandler
import com.lanrato.riversdk.diagnosis.DiagnosisHandler.DiagnosisChainContext
import com.lanrato.riversdk.NetworkUtils
import kotlinx.coroutines.async

/**
 * 将 traceroute 的输出收集到诊断日志中
 */
class TraceRouteLogger : DiagnosisHandler, TraceRouteListener {

    private val buffer = StringBuilder(256)

    private fun appendLog(text: String) {
        buffer.append(text)
    }

    override suspend fun handle(chain: DiagnosisChainContext) {

        // If the network is unavailable, this block does nothing, and the buffer keeps whatever it
        // already held.
        val deferred = chain.scope.async {
            if (NetworkUtils.isNetworkAvailable(chain.applicationContext)) {
                TraceRoute.setListener(this@TraceRouteLogger)
                TraceRoute.start(chain.applicationContext)
            }
        }
        // Proceeding before await lets the rest of the chain run while the traceroute is still
        // going.
        chain.proceed()
        deferred.await()
        chain.logInfo.append(buffer)
        // The buffer is cleared after copying, so reusing this logger does not log the same text
        // twice.
        buffer.clear()
    }


    /**
     * Only a finish marker is logged, not the contents of the result.
     */
    override fun onResult(traceRouteResult: TraceRouteResult) {
        appendLog("traceroute finish \n\n")
    }

    override fun onUpdate(text: String) {
        appendLog(text)
    }

    override fun onFailed(code: Int, reason: String) {
        appendLog("\ntraceroute failed.code:${code},reason:$reason\n")
    }

}
