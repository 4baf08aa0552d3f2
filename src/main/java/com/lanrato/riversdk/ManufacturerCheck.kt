/*
 * Wraps a CheckResult supplied at construction and reports it under the name "checkManufacturer"
 * with maximum priority. The key is a single companion constant, so every instance reports the
 * same key.
 */
package com.lanrato.riversdk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.CheckResult
import com.lanrato.riversdk.SecurityCheck
import com.lanrato.riversdk.SecurityCheck.CheckKey

class ManufacturerCheck(private val checkResult: CheckResult) : SecurityCheck<CheckResult>() {

    companion object {
        /**
         * Static access to the key; the same instance that defaultKey() returns.
         */
        fun key() = DEFAULT_KEY
        private val DEFAULT_KEY = CheckKey(Fingerprinter.Version.V_101, null)
    }

    override fun defaultKey(): CheckKey {
        return DEFAULT_KEY
    }

    override fun checkName(): String = "checkManufacturer"

    override fun priority(): SignalPriority {
        return SignalPriority.MAXIMUM
    }

    override fun result(): CheckResult {
        return checkResult
    }
}
