/*
 * Wraps a private-files-path CheckResult as a V_101 security check with maximum priority.
 */
package com.lanrato.riversdk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.CheckResult
import com.lanrato.riversdk.SecurityCheck
import com.lanrato.riversdk.SecurityCheck.CheckKey

class PrivateFilePathCheck(private val value: CheckResult) : SecurityCheck<CheckResult>() {
    override val key = checkKey

    companion object {
        private val checkKey = CheckKey(Fingerprinter.Version.V_101, null)
        fun key() = checkKey
    }

    override val name = "checkPrivateFilePath"
    override val priority = SignalPriority.MAXIMUM

    override fun result(): CheckResult {
        // Returns the value captured at construction; the detector already ran when this instance
        // was built.
        return value
    }
}
