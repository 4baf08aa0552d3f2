/*
 * Names the resource variant, defaulting to "at37Games", and holds route paths under that same
 * prefix. The paths stay fixed even when another name is passed in.
 */
package com.lanrato.riversdk.pathconfig

import com.lanrato.riversdk.variant.ResourceVariant

class VariantConfig @JvmOverloads constructor(private var variantName: String = "at37Games") :
    ResourceVariant {

    override fun variantName(): String {
        return variantName
    }

    companion object {
        const val BRAND_PATH = "/at37Games/brand"
        const val LANGUAGE_PATH = "/at37Games/language"
        const val PRIVACY_DIALOG_PATH = "/at37Games/privacyDialog"
        const val UI_PATH = "/at37Games/ui"
    }
}
