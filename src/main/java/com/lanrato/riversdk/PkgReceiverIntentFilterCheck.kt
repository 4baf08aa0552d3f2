/*
 * Pairs a CheckResult passed in by the caller with the fixed name "checkPkgReceiverIntentFilter"
 * and maximum priority. result() only returns the stored value, and the key comes from one shared
 * companion constant.
 */
package com.lanrato.riversdk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority
import com.lanrato.riversdk.CheckResult
import com.lanrato.riversdk.SecurityCheck
import com.lanrato.riversdk.SecurityCheck.CheckKey

class PkgReceiverIntentFilterCheck(private val checkResult: CheckResult) : SecurityCheck<CheckResult>() {

    companion object {
        /**
         * Returns the key that defaultKey() also returns, with no instance needed.
         */
        fun key() = DEFAULT_KEY
        private val DEFAULT_KEY = CheckKey(Fingerprinter.Version.V_101, null)
    }

    override fun defaultKey(): CheckKey {
        return DEFAULT_KEY
    }

    override fun checkName(): String = "checkPkgReceiverIntentFilter"

    override fun priority(): SignalPriority {
        return SignalPriority.MAXIMUM
    }

    override fun result(): CheckResult {
        return checkResult
    }

}
