package com.lanrato.riversdk.global.model

/**
 * The languages the SDK's pages come in, as language-region tags.
 */
enum class SDKLanguage(val language: String) {
    EN_US("en-US"),
    ZH_CN("zh-CN"),
    ZH_TW("zh-TW"),
    JA_JP("ja-JP"),
    KO_KR("ko-KR"),
    TH_TH("th-TH"),
    VI_VN("vi-VN"),
    ID_ID("id-ID"),
    DE_DE("de-DE"),
    FR_FR("fr-FR"),
    ES_ES("es-ES"),
    PT_BR("pt-BR"),
    RU_RU("ru-RU"),
    IT_IT("it-IT"),
    TR_TR("tr-TR"),
    AR_SA("ar-SA");

    companion object {
        /**
         * The exact language and country first, then the first entry of that language (Chinese
         * outside the mainland reads as zh-TW). Null when the language is not served.
         */
        fun fromLanguage(language: String?, country: String?): SDKLanguage? {
            if (language.isNullOrEmpty()) {
                return null
            }
            val tag = language + "-" + (country ?: "")
            entries.firstOrNull { it.language.equals(tag, ignoreCase = true) }?.let { return it }
            if (language.equals("zh", ignoreCase = true)) {
                return ZH_TW
            }
            return entries.firstOrNull { it.language.substringBefore('-').equals(language, ignoreCase = true) }
        }
    }
}
