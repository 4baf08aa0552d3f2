package com.lanrato.riversdk.global.resources

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Whether the SDK's entry shows a red dot (something new in the user center). A page sets it
 * (updateRedDot); the view showing the entry listens for changes.
 */
object RedDotView {
    @Volatile
    var hasRedDot: Boolean = false
        private set

    private val listeners = CopyOnWriteArrayList<(Boolean) -> Unit>()

    fun setRedDot(show: Boolean) {
        if (hasRedDot == show) return
        hasRedDot = show
        listeners.forEach { it(show) }
    }

    fun addListener(listener: (Boolean) -> Unit) {
        listeners.addIfAbsent(listener)
        listener(hasRedDot)
    }

    fun removeListener(listener: (Boolean) -> Unit) {
        listeners.remove(listener)
    }
}
