/*
 * Stores a CheckResult given at construction and returns it from result() without change, named
 * "checkRootQemu" and ranked at maximum priority. The key is one companion instance shared by
 * every object.
 */
package com.lanrato.riversdk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.CheckResult
import com.lanrato.riversdk.SecurityCheck
import com.lanrato.riversdk.SecurityCheck.CheckKey

class RootQemuCheck(private val checkResult: CheckResult) : SecurityCheck<CheckResult>() {

    companion object {
        /**
         * Gives static access to the key; the same instance that defaultKey() returns.
         */
        fun key() = DEFAULT_KEY

        private val DEFAULT_KEY = CheckKey(Fingerprinter.Version.V_101, null)
    }

    override fun defaultKey(): CheckKey {
        return DEFAULT_KEY
    }

    override fun checkName(): String = "checkRootQemu"

    override fun priority(): SignalPriority {
        return SignalPriority.MAXIMUM
    }

    override fun result(): CheckResult {
        return checkResult
    }
}
