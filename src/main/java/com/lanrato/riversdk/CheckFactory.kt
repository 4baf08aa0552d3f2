package com.lanrato.riversdk

import com.lanrato.peninksdk.Fingerprinter

/**
 * Builds a check for a signal version, or gives null when the check's key does not cover that
 * version (the check is then left out).
 */
object CheckFactory {
    @Suppress("UNCHECKED_CAST")
    fun <T, S : SecurityCheck<T>> create(
        version: Fingerprinter.Version,
        key: SecurityCheck.CheckKey,
        factory: () -> SecurityCheck<*>
    ): SecurityCheck<T>? {
        if (!key.supports(version)) return null
        return factory() as SecurityCheck<T>
    }
}
