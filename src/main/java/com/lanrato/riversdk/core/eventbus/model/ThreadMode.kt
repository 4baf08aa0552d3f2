package com.lanrato.riversdk.core.eventbus.model

/**
 * The thread on which an [com.lanrato.riversdk.eventbus.EventListener2] receives its events.
 */
enum class ThreadMode {
    /** The thread that posts the event. */
    POSTING,

    /** The main thread. */
    MAIN,

    /** A worker thread when posted from the main thread, otherwise the posting thread. */
    BACKGROUND
}
