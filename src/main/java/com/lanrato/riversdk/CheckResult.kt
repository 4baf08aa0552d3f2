package com.lanrato.riversdk

/**
 * The outcome of one device check: a readable message and a flag, "1" when the check found what
 * it looks for and "0" when it did not.
 */
data class CheckResult(val message: String, val flag: String) {
    fun isDetected(): Boolean = flag == "1"
}
