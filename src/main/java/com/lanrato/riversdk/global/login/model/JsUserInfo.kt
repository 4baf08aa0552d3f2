package com.lanrato.riversdk.global.login.model

/**
 * The player as a page sees it. consentType/consentMode carry the data-consent (DMA) state where
 * the privacy rule asks for it.
 */
data class JsUserInfo(
    val gameCode: String?,
    val serverCode: String?,
    val roleId: String?,
    val roleName: String?,
    val userId: String?,
    val loginAccount: String?
) {
    var consentType: String? = null
    var consentMode: String? = null
}
