package com.lanrato.riversdk.global.login.model

/**
 * What the user center page gets on start and after a bind: the bind state of each platform, the
 * bridge methods it may call, the player, the platforms it may bind, an error code it must show
 * (thirdSupport) and whether SDK popups are on.
 */
data class BindInfo(
    val pltList: ArrayList<PlatBindInfo>,
    val supportList: List<String>,
    val userInfo: JsUserInfo,
    val thirdBindType: List<String>,
    val thirdSupport: String,
    val sdkPopStatus: String
)
