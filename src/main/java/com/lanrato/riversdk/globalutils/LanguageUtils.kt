/*
 * Chooses the app language and stores it in UserInformation. A cached locale id is used first.
 * Without one, the configured appLanguage setting is mapped through the variant's language
 * adapter, applied and cached. Without that setting, the device language is used. Every branch
 * ends in configAppLanguage, which turns the language and country pair into an SDKLanguage code,
 * or en-US when the pair is not recognised.
 */
package com.lanrato.riversdk.globalutils

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.global.model.SDKLanguage
import com.lanrato.riversdk.update.LocaleUtils
import com.lanrato.riversdk.DeviceInfo
import com.lanrato.riversdk.StringUtils

object LanguageUtils {
    private const val TAG = "LanguageUtils"
    const val DEFAULT_LANGUAGE: String = "en-US"

    /**
     * 应用设备的语言到 app ... 会将 locale 进行缓存
     */
    fun applyLanguage(context: Context) {
        val locale = UserInformation.getInstance().appLocale
        // 0 means no locale has been cached, and any other value is a locale id, such as one
        // stored by the branch below, so the settings lookup is skipped once an id is cached.
        if (locale != 0) {
            // 从缓存中取出语言
            val systemLocale = LocaleUtils.getLocale(locale)
            LocaleUtils.applyLocale(context.applicationContext, systemLocale)
            val language = systemLocale.language
            val country = systemLocale.country
            configAppLanguage(language, country)
        } else {
            // 从配置中读取客户端配置的语言
            val appLanguage = SDKInformation.getInstance().getRiverSDKSettings(context).appLanguage
            if (StringUtils.isNotEmpty(appLanguage)) {
                // The setting must be an integer string, because toInt throws
                // NumberFormatException for anything else, such as "en".
                val customLocale = appLanguage!!.toInt()
                val mappedAppLocale = ResourceAdapters.languageAdapter.mapLocale(customLocale)
                val systemLocale = LocaleUtils.getLocale(mappedAppLocale)
                // Caching the mapped id sends later calls down the first branch.
                UserInformation.getInstance().appLocale = mappedAppLocale
                LocaleUtils.applyLocale(context.applicationContext, systemLocale)
                val language = systemLocale.language
                val country = systemLocale.country
                configAppLanguage(language, country)
            } else {
                // This branch neither applies a locale to the context nor caches one, so it is
                // evaluated again on every call.
                val language = DeviceInfo.getSystemLanguage()
                val country = DeviceInfo.getSystemCountry()
                configAppLanguage(language, country)
            }
        }
    }

    fun configAppLanguage(language: String, country: String) {
        LogHelper.d(TAG, "configAppLanguage language=$language country=$country")
        // Unrecognised pairs fall back to DEFAULT_LANGUAGE, so appLanguage is always assigned
        // here.
        val sdkLanguage = SDKLanguage.fromLanguage(language, country)
        if (sdkLanguage != null) {
            UserInformation.getInstance().appLanguage = sdkLanguage.language
        } else {
            UserInformation.getInstance().appLanguage = DEFAULT_LANGUAGE
        }
    }

    /**
     * 获取设备的标识,格式： language-country
     */
    val systemLocaleTag: String
        get() = DeviceInfo.getSystemLanguage() + "-" + DeviceInfo.getSystemCountry()
}
