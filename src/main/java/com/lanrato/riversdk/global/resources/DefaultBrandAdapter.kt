/*
 * Supplies a fixed brand name and a language tag for subclasses.
 */
package com.lanrato.riversdk.global.resources

import android.text.TextUtils
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.DeviceInfo

open class DefaultBrandAdapter : BrandAdapter() {

    override fun getBrandName(): String {
        return "37games"
    }

    /**
     * Returns SDKInformation's getOrientation value when it is non-empty; a null or empty value
     * falls back to the device's system language.
     */
    protected fun getLanguage(): String {
        // 优先使用主动设置的语言标识
        var language = SDKInformation.getInstance().getOrientation()
        if (TextUtils.isEmpty(language)) {
            language = DeviceInfo.getSystemLanguage()
        }
        return language
    }
}
