/*
 * Presents a given CheckResult as the SecurityCheck checkDangerousProps, at minimum priority,
 * keyed by a single companion value that every instance returns.
 */
package com.lanrato.riversdk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.CheckResult
import com.lanrato.riversdk.SecurityCheck
import com.lanrato.riversdk.SecurityCheck.CheckKey

class DangerousPropsCheck(private val value: CheckResult) : SecurityCheck<CheckResult>() {
    override fun name(): String {
        return "checkDangerousProps"
    }

    override fun key(): CheckKey {
        return checkKey
    }

    override fun value(): CheckResult {
        return value
    }

    override fun priority(): SignalPriority {
        return SignalPriority.MINIMUM
    }

    companion object DangerousPropsCompanion {
        val checkKey: CheckKey

        /**
         * Evaluated once, on first companion access, giving the key version V_101 and a null
         * second argument; CheckRegistry reads it directly.
         */
        init {
            val ver = Fingerprinter.Version.V_101

            checkKey = CheckKey(ver, null)
        }
    }
}
