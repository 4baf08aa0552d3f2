/*
 * Collects TCP ping text for a diagnosis chain: it registers itself as TcpPingTask's listener and
 * runs the task alongside the rest of the chain. After awaiting the task, it appends the buffered
 * text to the chain and clears the buffer for the next run.
 */
package com.lanrato.riversdk.tcping

import com.lanrato.riversdk.diagnosis.DiagnosisHandler
import kotlinx.coroutines.async

class TcpLogBuffer: DiagnosisHandler, TcpPingTask.TcpLogListener {

    private val logBuffer = StringBuilder(256)

    override suspend fun handle(chain: DiagnosisHandler.DiagnosisChainContext) {

        val task= chain.scope.async {
            TcpPingTask.setListener(this@TcpLogBuffer)
            TcpPingTask.initialize(chain.applicationContext)
        }

        chain.proceed()

        task.await()

        chain.logInfo.append(logBuffer)

        logBuffer.clear()
    }

    override fun onTcpLog(log: String) {
        logBuffer.append(log)
    }

}
