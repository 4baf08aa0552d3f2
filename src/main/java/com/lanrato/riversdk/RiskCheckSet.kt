/*
 * Collects the checks fed by an EnvDetector and hands out those that apply to a fingerprint
 * version. Each check is built lazily, so its detector call runs at most once, on first use.
 */
package com.lanrato.riversdk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.riversdk.CheckFactory
import com.lanrato.riversdk.CheckResult
import com.lanrato.riversdk.SecurityCheck
import com.lanrato.riversdk.SecurityCheck.CheckKey

class RiskCheckSet(private val dualAppDetector: EnvDetector) {

    // 在这里定义安全检查集合
    val privateFilePathCheck by lazy {
        PrivateFilePathCheck(dualAppDetector.privateFilePathResult())
    }

    val storagePathCheck by lazy {
        StoragePathCheck(dualAppDetector.storagePathResult())
    }

    fun checksFor(version: Fingerprinter.Version): List<SecurityCheck<CheckResult>> {
        // Pairing keys with closures means a lazy check is created only when its closure is
        // invoked.
        val checks = listOf<Pair<CheckKey, () -> SecurityCheck<*>>>(
            PrivateFilePathCheck.key() to { privateFilePathCheck },
            StoragePathCheck.key() to { storagePathCheck }
        )
        // Only V_101 gets checks; any other version yields an empty list, and mapNotNull drops
        // entries where CheckFactory.create returns null.
        return when (version) {
            Fingerprinter.Version.V_101 -> {
                checks.mapNotNull { item ->
                    CheckFactory.create<CheckResult, SecurityCheck<CheckResult>>(version, item.first, item.second)
                }
            }
            else -> listOf()
        }
    }
}
