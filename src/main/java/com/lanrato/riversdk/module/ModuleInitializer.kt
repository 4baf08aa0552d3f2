/*
 * Contract for a named module that is initialized with the application Context.
 */
package com.lanrato.riversdk.module

import android.content.Context

interface ModuleInitializer {
    fun getName(): String

    /**
     * 进行模块的初始化
     */
    fun initialize(appContext: Context)
}
