/*
 * Wraps an already computed CheckResult as the checkRootMgmApps signal at minimum priority.
 * value() only returns the result given to the constructor and runs no check itself.
 */
package com.lanrato.riversdk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.CheckResult
import com.lanrato.riversdk.SecurityCheck

/**
 * `checkRootMgmApps` signal, reported with minimum priority.
 */
class KernelCheck(private val result: CheckResult) :
    SecurityCheck<CheckResult?>() {

    override fun checkKey(): CheckKey = checkKey

    override fun priority(): SignalPriority = SignalPriority.MINIMUM

    override fun value(): CheckResult {
        return result
    }

    override fun name(): String {
        return "checkRootMgmApps"
    }

    companion object {
        /**
         * Built once for the class and returned by both checkKey() and the static key().
         */
        private val checkKey: CheckKey = CheckKey(Fingerprinter.Version.V_101)

        fun key(): CheckKey {
            return checkKey
        }
    }
}
