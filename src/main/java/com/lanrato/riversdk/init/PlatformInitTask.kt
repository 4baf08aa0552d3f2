package com.lanrato.riversdk.init

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.global.GlobalSDKApi

/**
 * Reads the sign-in and store platforms' configuration again now that the SDK has its context
 * (PlatformInfo read it when first loaded, possibly before), with default priority 2, off the UI
 * thread.
 */
class PlatformInitTask(activity: Activity, sdkApi: GlobalSDKApi) :
    BaseInitTask(TASK_NAME, activity.applicationContext, sdkApi) {

    override fun execute() {
        PlatformInfo.update()
        val configured = PlatformInfo.platformConfigs.filterValues { it.isConfigured() }.keys
        LogHelper.i(TASK_NAME, "publish platform=${SDKInformation.getInstance().publishPlatform} configured=$configured")
    }

    companion object {
        const val TASK_NAME = "PlatformInitTask"
    }
}
