package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.task.SDKTask

/**
 * Takes only a Context, like HostInitTask. Fills the SDK's device and config information and
 * reads back the saved user before the init callback reports, off the UI thread.
 */
class ContextInitTask(context: Context) :
    SDKTask(TASK_NAME, 3, false) {
    private val appContext = context.applicationContext

    override fun execute() {
        SDKInformation.getInstance().initIfNeeded(appContext, "com.lanrato.riversdk.core.config.SDKConfig")
        UserInformation.getInstance().init(appContext)
    }

    companion object {
        const val TASK_NAME = "ContextInitTask"
    }
}
