package com.lanrato.riversdk.core.firebase.model

/**
 * The notification state a page asks for (pushDetect): whether the app may notify at all, whether
 * it must still ask (Android 13+ runtime permission), and the blocked channels.
 */
data class DetectResultInfo(
    val notificationEnabled: String,
    val needRequestPermission: String,
    val blockedChannels: List<String>
)
