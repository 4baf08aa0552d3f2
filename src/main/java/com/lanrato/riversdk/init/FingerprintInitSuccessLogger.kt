/*
 * Function object used as the success callback for fingerprint requests; it logs a fixed message
 * and ignores its string argument.
 */
package com.lanrato.riversdk.init

import com.lanrato.riversdk.common.log.LogHelper

internal object FingerprintInitSuccessLogger : (String) -> Unit {
    override fun invoke(it: String) {
        LogHelper.i("FpInitTask", "Fingerprint init success")
    }
}
