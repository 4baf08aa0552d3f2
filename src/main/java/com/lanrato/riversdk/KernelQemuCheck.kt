/*
 * Holds a CheckResult computed elsewhere and returns it unchanged from result(), labelled
 * "checkKernelQemu" with maximum priority. Its key is one companion instance shared by every
 * object.
 */
package com.lanrato.riversdk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.CheckResult
import com.lanrato.riversdk.SecurityCheck
import com.lanrato.riversdk.SecurityCheck.CheckKey

class KernelQemuCheck(private val checkResult: CheckResult) : SecurityCheck<CheckResult>() {

    companion object {
        /**
         * Gives callers the key without an instance; it is the same object that defaultKey()
         * returns.
         */
        fun key() = DEFAULT_KEY
        private val DEFAULT_KEY = CheckKey(Fingerprinter.Version.V_101, null)
    }

    override fun defaultKey(): CheckKey {
        return DEFAULT_KEY
    }

    override fun checkName(): String = "checkKernelQemu"

    override fun priority(): SignalPriority {
        return SignalPriority.MAXIMUM
    }

    override fun result(): CheckResult {
        return checkResult
    }
}
