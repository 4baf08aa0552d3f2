/*
 * Runs as a diagnosis-chain step: it registers itself as PingManager's log listener and starts
 * PingManager alongside the rest of the chain, then adds the collected ping log lines to the
 * chain's log.
 */
package com.lanrato.riversdk.ping

import com.lanrato.riversdk.diagnosis.DiagnosisHandler
import kotlinx.coroutines.async

class PingLogBuffer : DiagnosisHandler, PingManager.PingLogListener {

    private val logBuffer = StringBuilder(256)

    override suspend fun handle(chain: DiagnosisHandler.DiagnosisChainContext) {
        val runSelf = chain.scope.async {

            PingManager.setLogListener(this@PingLogBuffer);

            PingManager.initialize(chain.applicationContext);
        }

        //执行下一个操作
        chain.proceed()

        // The step waits for setup only after the later handlers finish, and clears the buffer
        // afterwards.
        runSelf.await()

        chain.logInfo.append(logBuffer)

        logBuffer.clear()
    }

    override fun onPingLog(log: String) {
        logBuffer.append(log).append("\n")
    }
}
