/*
 * Holds an integer status code, named by the three companion constants, together with a nullable
 * purchase token.
 */
package com.lanrato.riversdk.billing2

data class EapInAppMsgsResult(val code: Int, val purchaseToken: String?) {
    companion object {
        const val CODE_NONE: Int = 0
        const val CODE_UPDATED: Int = 1
        const val CODE_ERROR: Int = 2
    }
}
