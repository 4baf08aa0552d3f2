package com.lanrato.riversdk.eventbus

import com.lanrato.riversdk.core.eventbus.model.ThreadMode

/**
 * Receives the payloads of the events posted with [eventType] on the [EventBus].
 *
 * @param threadMode the thread to receive on; null means the posting thread
 * @param enabled a listener that is not enabled receives nothing until it is enabled again
 * @param sticky also receive, on registering, the last event of this type posted before
 * @param delayMillis receive each event this long after it is posted
 * @param once receive one event only, then leave the bus
 */
abstract class EventListener2<T>(
    val threadMode: ThreadMode? = null,
    val eventType: Any,
    @Volatile var enabled: Boolean = true,
    val sticky: Boolean = false,
    val delayMillis: Long = 0L,
    val once: Boolean = false
) {
    abstract fun onReceive(t: T)

    /** True when this listener wants messages of [type]. */
    fun accepts(type: String): Boolean = eventType == type

    override fun toString(): String =
        "${javaClass.name}(eventType=$eventType, threadMode=$threadMode)"
}
