/*
 * Holds a user id, its privacy rules and an integer trigger position.
 */
package com.lanrato.riversdk.privacy2

import com.lanrato.riversdk.global.privacy.model.ProtocolRuleConfig

data class PrivacyFlowEvent(val userId: String, val privacyList: List<ProtocolRuleConfig>, val triggerPosition: Int)
