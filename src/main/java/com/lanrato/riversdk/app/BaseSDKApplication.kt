package com.lanrato.riversdk.app

import android.content.Context
import android.content.pm.ApplicationInfo
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.SDKInformation

/**
 * The SDK's side of the app start. It is not an android.app.Application: the app's
 * RiverSDKApplication makes one and calls onCreate(context) with itself from its own onCreate.
 */
open class BaseSDKApplication {

    /**
     * Gives the SDK's information its context before anything else of the SDK runs.
     */
    open fun onCreate(context: Context) {
        SDKInformation.getInstance().attachContext(context)
        LogHelper.d(TAG, "onCreate context=$context")
    }

    /**
     * A debuggable build turns the SDK's log on, so every line shows under the given tag's start.
     */
    fun initDebug(context: Context, tag: String) {
        val debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        if (debuggable) {
            LogHelper.saveLogMode(context, 1)
        }
        LogHelper.i(tag, "SDK start, debuggable=$debuggable")
    }

    companion object {
        private const val TAG = "BaseSDKApplication"
    }
}
