/*
 * Wraps an already computed CheckResult as the checkSuBinary signal at median priority. value()
 * only returns the constructor's result, so the probe must run before this object is built.
 */
package com.lanrato.riversdk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.CheckResult
import com.lanrato.riversdk.SecurityCheck

/**
 * `checkSuBinary` signal, reported with median priority.
 */
class ProbeCheck(private val result: CheckResult) : SecurityCheck<CheckResult?>() {

    override fun checkKey(): CheckKey {
        return checkKey
    }

    override fun priority(): SignalPriority {
        return SignalPriority.MEDIAN
    }

    override fun value(): CheckResult {
        return result
    }

    override fun name(): String {
        return "checkSuBinary"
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
