package com.lanrato.riversdk.global.login.model

/** One sign-in platform in a page's bind list: its type code, "1" when bound, and the bound name. */
data class PlatBindInfo(
    val type: String,
    val bind: String?,
    val name: String?
)
