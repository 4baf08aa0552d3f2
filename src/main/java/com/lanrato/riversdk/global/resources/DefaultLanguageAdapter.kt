package com.lanrato.riversdk.global.resources

/**
 * The language adapter of builds without a variant of their own: the SDK's locale codes are the
 * app's.
 */
open class DefaultLanguageAdapter : LanguageAdapter() {

    override fun mapLocale(originSDKLocale: Int): Int {
        return originSDKLocale
    }
}
