/*
 * Holds a CheckResult passed in by the caller and returns it unchanged as
 * "checkSysFeaturesSupported". It reports minimum priority, and every instance shares one
 * companion key built from V_101 and null.
 */
package com.lanrato.riversdk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.CheckResult
import com.lanrato.riversdk.SecurityCheck
import com.lanrato.riversdk.SecurityCheck.CheckKey

class SysFeaturesCheck(private val checkResult: CheckResult) : SecurityCheck<CheckResult>() {

    companion object {
        /**
         * Static access to the key that defaultKey() also returns.
         */
        fun key() = DEFAULT_KEY

        private val DEFAULT_KEY = CheckKey(Fingerprinter.Version.V_101, null)
    }

    override fun defaultKey(): CheckKey {
        return DEFAULT_KEY
    }

    override fun checkName(): String = "checkSysFeaturesSupported"

    override fun priority(): SignalPriority {
        return SignalPriority.MINIMUM
    }

    override fun result(): CheckResult {
        return checkResult
    }
}
