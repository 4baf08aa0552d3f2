/*
 * Notified when triggers are intercepted, with the intercepted triggers, those that continue along
 * with their messages, and a message.
 */
package com.lanrato.riversdk.trigger

import com.lanrato.riversdk.core.tca.model.Trigger

interface InterruptListener {
    /**
     * @param interruptTriggers 任务被拦截
     * @param continueTriggers 拦截后继续执行的任务及对应msg
     */
    fun onInterrupt(
        interruptTriggers: List<Trigger>?,
        continueTriggers: Map<Trigger, String>?,
        msg: String
    )
}
