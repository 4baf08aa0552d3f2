package com.lanrato.riversdk.global.resources

/**
 * Names the brand the SDK's pages are skinned for. The platform id sent to the SDK's web pages
 * ("skinBrand") is the brand name unless a variant says otherwise.
 */
abstract class BrandAdapter : ResourceStrategy() {

    abstract fun getBrandName(): String

    open fun getPlatformId(): String {
        return getBrandName()
    }
}
