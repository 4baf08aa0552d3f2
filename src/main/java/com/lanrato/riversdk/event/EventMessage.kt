package com.lanrato.riversdk.event

/**
 * One event on the [com.lanrato.riversdk.eventbus.EventBus]: the listeners registered for [type]
 * receive [payload].
 */
class EventMessage(val type: String, val payload: Any?) {
    override fun toString(): String = "EventMessage(type=$type, payload=$payload)"
}
