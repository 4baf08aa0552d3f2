package com.lanrato.riversdk.loadtime

import android.content.Context

/**
 * Remembers whether the SDK's web page has been loaded before on this install, for the page
 * load statistics ("firstLoad").
 */
class LoadTimeStore {

    fun isFirstLoad(context: Context): Boolean =
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(KEY_FIRST_LOAD, true)

    fun recordFirstLoad(context: Context, firstLoad: Boolean) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_FIRST_LOAD, firstLoad).apply()
    }

    companion object {
        private const val SP_NAME = "RIVERSDK_WEB_LOAD_TIME"
        private const val KEY_FIRST_LOAD = "FIRST_LOAD"
    }
}
