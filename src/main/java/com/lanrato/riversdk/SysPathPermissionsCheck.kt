/*
 * Wraps a precomputed CheckResult as the SecurityCheck checkSysPathPermissions, the only check
 * here at maximum priority, under a key shared by every instance.
 */
package com.lanrato.riversdk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.CheckResult
import com.lanrato.riversdk.SecurityCheck
import com.lanrato.riversdk.SecurityCheck.CheckKey

class SysPathPermissionsCheck(private val value: CheckResult) : SecurityCheck<CheckResult>() {
    override fun name(): String {
        return "checkSysPathPermissions"
    }

    override fun key(): CheckKey {
        return checkKey
    }

    override fun value(): CheckResult {
        return value
    }

    override fun priority(): SignalPriority {
        return SignalPriority.MAXIMUM
    }

    companion object SysPathPermissionsCompanion {
        val checkKey: CheckKey

        /**
         * Builds the key once, on first companion use, from V_101 and a null second argument, so
         * CheckRegistry can read it without an instance.
         */
        init {
            val ver = Fingerprinter.Version.V_101

            checkKey = CheckKey(ver, null)
        }
    }
}
