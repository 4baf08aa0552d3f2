/*
 * Resolves the resource variant and its per-variant providers. The variant is loaded by class name
 * through ConfigMapLoader and cached. Each provider getter builds a route of the form
 * /<variantName>/<kind>, asks ComponentRouter for it, and returns a Default implementation when
 * the result is null or of another type. Providers are looked up again on every access, and only
 * the variant is cached.
 */
package com.lanrato.riversdk.globalutils

import com.lanrato.riversdk.router.ComponentRouter
import com.lanrato.riversdk.global.resources.BrandAdapter
import com.lanrato.riversdk.global.resources.DefaultBrandAdapter
import com.lanrato.riversdk.global.resources.DefaultLanguageAdapter
import com.lanrato.riversdk.global.resources.DefaultPrivacyDialogProvider
import com.lanrato.riversdk.global.resources.DefaultUIAdapter
import com.lanrato.riversdk.global.resources.LanguageAdapter
import com.lanrato.riversdk.global.resources.PrivacyDialogProvider
import com.lanrato.riversdk.global.resources.UIAdapter
import com.lanrato.riversdk.variant.ResourceVariant
import com.lanrato.riversdk.ConfigMapLoader
import kotlin.jvm.JvmStatic

/**
 * [ResourceAdapters]
 * 资源适配配置
 */
object ResourceAdapters {
    /**
     * Stays null if the loader returns null or an object that is not a ResourceVariant, in which
     * case the load is retried on every access.
     */
    private var cachedVariant: ResourceVariant? = null

    val variant: ResourceVariant?
        get() {
            if (cachedVariant == null) {
                val variantClassName = "com.lanrato.riversdk.global.resource.ConcreteVariant"
                cachedVariant = ConfigMapLoader.getObject(variantClassName) as? ResourceVariant
            }
            return cachedVariant
        }

    /**
     * Exposed to Java as a static getter, and with no variant the string concatenation yields
     * "/null/privacyDialog".
     */
    @get:JvmStatic
    val privacyDialogPath: String
        get() = "/" + variant?.variantName() + "/privacyDialog"

    val privacyDialogProvider: PrivacyDialogProvider
        get() {
            val path = privacyDialogPath
            val provider = ComponentRouter.getInstance().build(path).navigation()
            // The safe cast together with the elvis operator means a missing route or an object of
            // the wrong type gives a new DefaultPrivacyDialogProvider on each call.
            return provider as? PrivacyDialogProvider ?: DefaultPrivacyDialogProvider()
        }

    val brandPath: String
        get() = "/" + variant?.variantName() + "/brand"

    val brandAdapter: BrandAdapter
        get() {
            val path = brandPath
            val adapter = ComponentRouter.getInstance().build(path).navigation()
            return adapter as? BrandAdapter ?: DefaultBrandAdapter()
        }

    val languagePath: String
        get() = "/" + variant?.variantName() + "/language"

    /**
     * LanguageUtils.applyLanguage uses this adapter to map the configured locale id before caching
     * it.
     */
    val languageAdapter: LanguageAdapter
        get() {
            val path = languagePath
            val adapter = ComponentRouter.getInstance().build(path).navigation()
            return adapter as? LanguageAdapter ?: DefaultLanguageAdapter()
        }

    val uiPath: String
        get() = "/" + variant?.variantName() + "/ui"

    val uiAdapter: UIAdapter
        get() {
            val path = uiPath
            val adapter = ComponentRouter.getInstance().build(path).navigation()
            return adapter as? UIAdapter ?: DefaultUIAdapter()
        }
}
