/*
 * Diagnosis-chain step that starts HttpProbe in a coroutine of the chain's scope, lets the later
 * steps run, then waits for the probe and appends the HTTP log it gathered to the chain's logInfo.
 */
package com.lanrato.riversdk.httpdiagnosis

import com.lanrato.riversdk.diagnosis.DiagnosisHandler
import com.lanrato.riversdk.httpdiagnosis.HttpProbe.HttpLogListener
import kotlinx.coroutines.async

/**
 * 诊断链中的Http诊断:异步执行HttpProbe,等后续环节执行完后把收集到的日志追加到诊断信息中
 */
class HttpLogCollector : DiagnosisHandler, HttpLogListener {

    private val logBuffer : StringBuilder = StringBuilder()

    override suspend fun handle(chain: DiagnosisHandler.DiagnosisChainContext) {
        chain.scope.async {
            HttpProbe.setListener(this@HttpLogCollector)
            HttpProbe.initialize(chain.applicationContext)
        }.apply {
            chain.proceed()
            await()//这里等待async内的代码执行结果
            chain.logInfo.append(logBuffer)
            // Cleared so that the next handle() starts with an empty buffer.
            logBuffer.clear()
        }
    }

    override fun onHttpLog(message: String) {
        logBuffer.append(message)
    }
}
