/*
 * Wraps an already computed CheckResult as the checkSuExists signal at maximum priority. value()
 * only returns the constructor's result, so the check must have run before this object is built.
 */
package com.lanrato.riversdk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.CheckResult
import com.lanrato.riversdk.SecurityCheck

/**
 * `checkSuExists` signal, reported with maximum priority.
 */
class SuCheck(private val result: CheckResult) : SecurityCheck<CheckResult?>() {

    override fun checkKey(): CheckKey {
        return checkKey
    }

    override fun priority(): SignalPriority {
        return SignalPriority.MAXIMUM
    }

    override fun value(): CheckResult {
        return result
    }

    override fun name(): String {
        return "checkSuExists"
    }

    companion object {
        /**
         * One instance for the class, returned by both checkKey() and the static key().
         */
        private val checkKey: CheckKey = CheckKey(Fingerprinter.Version.V_101)

        fun key(): CheckKey {
            return checkKey
        }
    }
}
