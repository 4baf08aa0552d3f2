/*
 * Keeps a caller-supplied CheckResult and returns it unchanged, reporting the name "checkPlatform"
 * and maximum priority. Every instance shares one companion key, so the key does not depend on the
 * result held.
 */
package com.lanrato.riversdk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.CheckResult
import com.lanrato.riversdk.SecurityCheck
import com.lanrato.riversdk.SecurityCheck.CheckKey

class PlatformCheck(private val checkResult: CheckResult) : SecurityCheck<CheckResult>() {

    companion object {
        /**
         * The same key object that defaultKey() returns, reachable without an instance.
         */
        fun key() = DEFAULT_KEY
        private val DEFAULT_KEY = CheckKey(Fingerprinter.Version.V_101, null)
    }

    override fun defaultKey(): CheckKey {
        return DEFAULT_KEY
    }

    override fun checkName(): String = "checkPlatform"
    override fun priority(): SignalPriority {
        return SignalPriority.MAXIMUM
    }

    override fun result(): CheckResult {
        return checkResult
    }
}
