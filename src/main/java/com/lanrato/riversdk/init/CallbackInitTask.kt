/*
 * Init step that first records SDK init with the reported SDK version. It then passes the SDK data
 * bundle and whatever INIT callback is registered to sdkApi.handleInit.
 */
package com.lanrato.riversdk.init

import android.content.Context
import android.os.Process
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.monitor.utils.SDKVersionReporter
import com.lanrato.riversdk.global.GlobalSDKApi

class CallbackInitTask(context: Context, sdkApi: GlobalSDKApi) :
    BaseInitTask(TASK_NAME, context, sdkApi, 4, true) {
    init {
        setThreadPriority(Process.THREAD_PRIORITY_DEFAULT)
    }

    override fun execute() {
        // Tracking runs before handleInit, so the init event is recorded even if handleInit
        // throws.
        RiverDataMonitor.getInstance().trackSDKInit(SDKVersionReporter.getSDKVersion())

        val bundle = SDKInformation.getInstance().dataBundle
        // Without an INIT callback (sqSDKInit given none) init still ends; nobody is told.
        sdkApi.handleInit(
            context, bundle, SDKCallbackInstance.getInstance()
                .getCallback(SDKCallbackInstance.SDKCallbackType.INIT) as SDKCallback?
        )
    }

    companion object {
        const val TASK_NAME = "CallbackTask"
    }
}
