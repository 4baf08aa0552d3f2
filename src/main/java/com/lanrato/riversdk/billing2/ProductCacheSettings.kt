/*
 * Holds product cache switches, where each cache layer counts as enabled only when caching is
 * turned on and that layer's expiry time is positive, so the constructor defaults leave both
 * disabled.
 */
package com.lanrato.riversdk.billing2

data class ProductCacheSettings(
    val isOpenCache: Boolean = false,
    val memoryExpiredTime: Long = 0L,
    val fileExpiredTime: Long = 0L
) {
    val isFileCacheEnabled: Boolean
        get() = isOpenCache && fileExpiredTime > 0

    val isMemoryCacheEnabled: Boolean
        get() = isOpenCache && memoryExpiredTime > 0

    companion object {
        /**
         * 30 * 60 * 1000 = 1800000, half the file default of 3600000, and neither constant is used
         * as a constructor default.
         */
        const val DEFAULT_MEMORY_EXPIRED_TIME = 30 * 60 * 1000L
        const val DEFAULT_FILE_EXPIRED_TIME = 3600000L
    }
}
