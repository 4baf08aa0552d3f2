/*
 * Defines one diagnosis step and its chain context, which shares a scope and log buffer and lets
 * the step continue the chain.
 */
package com.lanrato.riversdk.diagnosis

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/**
 * 诊断链中的单个处理节点。
 */
interface DiagnosisHandler {
    suspend fun handle(chain: DiagnosisChainContext)

    interface DiagnosisChainContext {
        val applicationContext: Context
        val scope: CoroutineScope
        val logInfo: StringBuilder

        /** 继续执行下一个节点 */
        suspend fun proceed()
    }
}
