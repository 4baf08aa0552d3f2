/*
 * A process-wide singleton holding a copy-on-write list of listeners and the latest message of
 * each type. post first stores the message, then walks the listeners and passes each matching one
 * to deliver. deliver applies the enabled, once, delay and thread-mode settings before onReceive
 * is called. A sticky listener is sent the stored message of its type when it registers.
 */
package com.lanrato.riversdk.eventbus

import android.os.Handler
import android.os.Looper
import com.lanrato.riversdk.TaskExecutor
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.eventbus.model.ThreadMode
import com.lanrato.riversdk.event.EventMessage
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's event bus. A posted [EventMessage] goes to each registered listener whose event type
 * is the message's type, on the thread that the listener asks for.
 */
object EventBus {
    private const val TAG = "EventBus"

    private val listeners = CopyOnWriteArrayList<EventListener2<*>>()
    /**
     * Each post overwrites the entry for its type, and accepts compares against one eventType, so
     * a sticky listener replays at most one message.
     */
    private val lastMessages = ConcurrentHashMap<String, EventMessage>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Registering a listener that is already registered does nothing. */
    @JvmStatic
    fun register(listener: EventListener2<*>) {
        // addIfAbsent compares with equals, so registering the same listener again also skips the
        // sticky replay.
        if (!listeners.addIfAbsent(listener)) {
            return
        }
        if (listener.sticky) {
            lastMessages.values.filter { listener.accepts(it.type) }.forEach { deliver(listener, it) }
        }
    }

    @JvmStatic
    fun unregister(listener: EventListener2<*>) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun post(message: EventMessage) {
        LogHelper.d(TAG, "post $message")
        // The message is stored even when no listener matches, so a sticky listener that registers
        // later still receives it.
        lastMessages[message.type] = message
        for (listener in listeners) {
            if (listener.accepts(message.type)) {
                deliver(listener, message)
            }
        }
    }

    private fun deliver(listener: EventListener2<*>, message: EventMessage) {
        // A disabled listener's message is dropped, not queued, and a once listener stays
        // registered while it is disabled.
        if (!listener.enabled) {
            return
        }
        if (listener.once) {
            // Only the first delivery that removes it goes on.
            if (!listeners.remove(listener)) {
                return
            }
        }
        val task = Runnable { receive(listener, message) }
        val onMain = Looper.myLooper() == Looper.getMainLooper()
        // For example, MAIN with no delay runs inline when posted from the main thread and goes
        // through mainHandler.post from a worker. BACKGROUND is the reverse: from the main thread
        // it moves to the single-thread executor, and elsewhere it runs inline.
        when (listener.threadMode ?: ThreadMode.POSTING) {
            ThreadMode.MAIN ->
                if (listener.delayMillis > 0) mainHandler.postDelayed(task, listener.delayMillis)
                else if (onMain) task.run() else mainHandler.post(task)
            ThreadMode.BACKGROUND ->
                if (listener.delayMillis > 0) TaskExecutor.getInstance().executeDelayed(task, listener.delayMillis)
                else if (onMain) TaskExecutor.getInstance().executeOnSingleThread(task) else task.run()
            ThreadMode.POSTING ->
                if (listener.delayMillis > 0) {
                    val looper = Looper.myLooper()
                    // A delayed POSTING delivery uses the posting thread's Looper when it has one;
                    // otherwise it runs later on the executor, on another thread.
                    if (looper != null) Handler(looper).postDelayed(task, listener.delayMillis)
                    else TaskExecutor.getInstance().executeDelayed(task, listener.delayMillis)
                } else task.run()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun receive(listener: EventListener2<*>, message: EventMessage) {
        try {
            (listener as EventListener2<Any?>).onReceive(message.payload)
        } catch (e: ClassCastException) {
            LogHelper.e(TAG, "$listener cannot take the payload of ${message.type}", e)
        }
    }
}
