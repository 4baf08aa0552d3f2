package com.lanrato.riversdk.variant

/**
 * A build variant of the SDK's resources; its name starts the component routes of its
 * adapters ("/<name>/ui", "/<name>/language", ...).
 */
interface ResourceVariant {
    fun variantName(): String
}
