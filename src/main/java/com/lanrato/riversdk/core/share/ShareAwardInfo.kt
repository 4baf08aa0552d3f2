package com.lanrato.riversdk.core.share

import java.io.Serializable

/**
 * The role that shares and the award the share earns it.
 */
data class ShareAwardInfo(
    val serverId: String?,
    val roleId: String?,
    val roleName: String?,
    val awardId: String?
) : Serializable
