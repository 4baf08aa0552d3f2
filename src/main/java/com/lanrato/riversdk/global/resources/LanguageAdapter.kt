/*
 * Requires subclasses to map an integer SDK locale code to another.
 */
package com.lanrato.riversdk.global.resources

/**
 * 该类用于多语言适配
 */
abstract class LanguageAdapter : ResourceStrategy() {
    abstract fun mapLocale(originSDKLocale: Int): Int
}
