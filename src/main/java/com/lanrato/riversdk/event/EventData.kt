package com.lanrato.riversdk.event

/**
 * The trigger event that led to an action (for example a rating request), carried along so the
 * action can report where it came from.
 */
data class EventData(
    var eventName: String? = null,
    var eventValue: String? = null,
    var tcaActionId: String? = null,
    var actionCreateId: String? = null
)
