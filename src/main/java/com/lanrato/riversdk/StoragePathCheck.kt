/*
 * Wraps a storage-path CheckResult as a V_101 security check with maximum priority.
 */
package com.lanrato.riversdk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.CheckResult
import com.lanrato.riversdk.SecurityCheck
import com.lanrato.riversdk.SecurityCheck.CheckKey

class StoragePathCheck(private val value: CheckResult) : SecurityCheck<CheckResult>() {
    override val key = checkKey

    companion object {
        private val checkKey = CheckKey(Fingerprinter.Version.V_101, null)
        fun key() = checkKey
    }

    override val name = "checkStoragePath"
    override val priority = SignalPriority.MAXIMUM

    /**
     * Hands back the stored value unchanged, so repeated calls never rerun the storage-path
     * detection.
     */
    override fun result(): CheckResult {
        return value
    }
}
