/*
 * Immutable record of two integer flags and a protocol URL.
 */
package com.lanrato.riversdk.global.privacy.model

data class ProtocolRuleConfig(
    val isEU: Int,
    val isAgreed: Int,
    val protocolUrl: String
)
