package com.lanrato.riversdk.style

import com.lanrato.riversdk.core.floatview.model.FunctionInfo

/**
 * The default account style; it also keeps in memory the float menu last loaded this run, so the
 * menu shows without reading the stored copy again.
 */
object DefaultStyles : AccountStyle {

    @Volatile
    private var cachedFunctionInfo: FunctionInfo? = null

    fun getCachedFunctionInfo(): FunctionInfo? = cachedFunctionInfo

    fun cacheFunctionInfo(functionInfo: FunctionInfo?) {
        cachedFunctionInfo = functionInfo
    }

    /** Drops the kept menu (e.g. after a red point changed), so the stored copy is read again. */
    fun clearCache() {
        cachedFunctionInfo = null
    }
}
