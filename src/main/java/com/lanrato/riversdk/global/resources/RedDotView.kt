package com.lanrato.riversdk.global.resources

/**
 * Whether the SDK's entry shows a red dot (something new in the user center). A page sets it
 * (updateRedDot).
 */
object RedDotView {
    @Volatile
    var hasRedDot: Boolean = false
        private set

    fun setRedDot(show: Boolean) {
        hasRedDot = show
    }
}
