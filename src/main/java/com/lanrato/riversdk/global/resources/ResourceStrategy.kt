package com.lanrato.riversdk.global.resources

/**
 * Base of the variant-specific resource adapters (UI, brand, language, privacy dialog). An
 * adapter may keep what it has looked up in [cache]; [release] drops it when the SDK shuts down.
 */
abstract class ResourceStrategy {

    protected val cache: MutableMap<String, Any> = HashMap()

    open fun release() {
        synchronized(cache) {
            cache.clear()
        }
    }
}
