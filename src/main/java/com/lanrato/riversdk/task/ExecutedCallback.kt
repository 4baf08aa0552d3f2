package com.lanrato.riversdk.task

/**
 * Told by the trigger task queue how each task ended: 1 from the action means success, anything
 * else (or a task the queue could not take) failure with its message.
 */
interface ExecutedCallback {
    fun onSucceeded(task: TcaTask?)

    fun onFailed(task: TcaTask?, msg: String)
}
