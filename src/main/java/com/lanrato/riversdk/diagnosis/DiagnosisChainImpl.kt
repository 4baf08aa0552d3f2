/*
 * Walks a list of diagnosis handlers in order, handing the current handler a fresh context that
 * points at the next index.
 */
package com.lanrato.riversdk.diagnosis

import android.content.Context
import kotlinx.coroutines.CoroutineScope

class DiagnosisChainImpl(
    override val applicationContext: Context,
    private val handlers: List<DiagnosisHandler>,
    private val index: Int,
    override val scope: CoroutineScope,
    override val logInfo: StringBuilder
) : DiagnosisHandler.DiagnosisChainContext {

    override suspend fun proceed() {
        // Past the last handler, proceed does nothing, so the chain ends quietly.
        if (index >= handlers.size) return

        val next = DiagnosisChainImpl(
            applicationContext,
            handlers,
            index + 1,
            scope,
            logInfo
        )

        handlers[index].handle(next)
    }
}
