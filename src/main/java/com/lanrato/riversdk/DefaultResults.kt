package com.lanrato.riversdk

/**
 * Results used when a check cannot give its own: nothing found, the check failed, or the check
 * does not apply.
 */
object DefaultResults {
    object CheckResults {
        fun clean(): CheckResult = CheckResult("Check passed: nothing detected", "0")

        fun fallback(): CheckResult = CheckResult("Check failed to run", "0")

        fun unknown(): CheckResult = CheckResult("Check result unknown", "0")
    }
}
