/*
 * Wraps a precomputed CheckResult under the name "checkSensorCnt". It reports minimum priority,
 * unlike the maximum used by the QEMU, model and platform checks, and uses one shared companion
 * key.
 */
package com.lanrato.riversdk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.CheckResult
import com.lanrato.riversdk.SecurityCheck
import com.lanrato.riversdk.SecurityCheck.CheckKey

class SensorCountCheck(private val checkResult: CheckResult) : SecurityCheck<CheckResult>() {

    companion object {
        /**
         * Same object as defaultKey(), so callers can use it without an instance.
         */
        fun key() = DEFAULT_KEY

        private val DEFAULT_KEY = CheckKey(Fingerprinter.Version.V_101, null)
    }

    override fun defaultKey(): CheckKey {
        return DEFAULT_KEY
    }

    override fun checkName(): String = "checkSensorCnt"

    override fun priority(): SignalPriority {
        return SignalPriority.MINIMUM
    }

    override fun result(): CheckResult {
        return checkResult
    }
}
