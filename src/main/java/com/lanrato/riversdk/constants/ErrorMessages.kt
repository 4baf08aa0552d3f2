package com.lanrato.riversdk.constants

/**
 * Hints for the developer, by SDK error code, shown with the error.
 */
object ErrorMessages {
    @JvmField
    val ERROR_MESSAGES: MutableMap<Int, String> = java.util.concurrent.ConcurrentHashMap()
}
