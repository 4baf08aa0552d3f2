package com.lanrato.riversdk.core.tca.model

/**
 * One recorded event as EventRecordStore gives it back: its name and value (in the order it
 * was recorded).
 */
data class RecordEvent(
    val eventName: String?,
    val eventValue: String?,
    val eventType: String? = null,
    val time: Long = 0L
)
