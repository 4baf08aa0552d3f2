/*
 * Wraps a CheckResult computed elsewhere as a SecurityCheck named checkBuildTags, with medium
 * priority and one key shared by every instance.
 */
package com.lanrato.riversdk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.CheckResult
import com.lanrato.riversdk.SecurityCheck
import com.lanrato.riversdk.SecurityCheck.CheckKey

class BuildTagsCheck(private val value: CheckResult) : SecurityCheck<CheckResult>() {
    override fun name(): String {
        return "checkBuildTags"
    }

    override fun key(): CheckKey {
        return checkKey
    }

    override fun value(): CheckResult {
        return value
    }

    override fun priority(): SignalPriority {
        return SignalPriority.MEDIAN
    }

    companion object BuildTagsCompanion {
        val checkKey: CheckKey

        /**
         * Built once, on first use of the companion, from V_101 and a null second argument;
         * CheckRegistry reads it without creating an instance.
         */
        init {
            val ver = Fingerprinter.Version.V_101

            checkKey = CheckKey(ver, null)
        }
    }
}
