package com.lanrato.riversdk.info

/**
 * The six environment-risk codes, each "1" when found and "0" when not: envr1 root, envr2
 * emulator, envr3 cloned or virtual app, envr4 debugging (ADB on or debuggable app), envr5 a
 * fingerprint sensor in use ("1" = enrolled), envr6 another package sharing the app's uid or its
 * package name.
 */
class EnvRiskSignals(
    private val root: String,
    private val emulator: String,
    private val multiApp: String,
    private val debugging: String,
    private val fingerprintSensor: String,
    private val sharedApp: String,
) {
    fun envr1(): String = root
    fun envr2(): String = emulator
    fun envr3(): String = multiApp
    fun envr4(): String = debugging
    fun envr5(): String = fingerprintSensor
    fun envr6(): String = sharedApp
}
