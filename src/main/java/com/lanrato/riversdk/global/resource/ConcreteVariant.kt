package com.lanrato.riversdk.global.resource

import com.lanrato.riversdk.pathconfig.VariantConfig
import com.lanrato.riversdk.variant.ResourceVariant

/**
 * The resource variant of this build, made by name in ResourceAdapters.variant: the default
 * VariantConfig ("at37Games"), whose name starts the adapter routes ("/at37Games/ui", ...).
 */
class ConcreteVariant : ResourceVariant by VariantConfig()
