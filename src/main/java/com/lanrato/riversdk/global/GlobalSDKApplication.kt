/*
 * Starts the global SDK when the application is created. Base setup runs first, then debug setup
 * with this SDK's tag, then the host init task, and last the data monitor with a global session
 * provider.
 */
package com.lanrato.riversdk.global

import android.content.Context
import com.lanrato.riversdk.app.BaseSDKApplication
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.init.HostInitTask
import com.lanrato.riversdk.monitor.GlobalMonitorProvider

class GlobalSDKApplication : BaseSDKApplication() {

    override fun onCreate(context: Context) {
        super.onCreate(context)
        initDebug(context, "RiverSDK_GLOBAL")
        val initTask = HostInitTask(context)
        initTask.execute()
        val sessionProvider = GlobalMonitorProvider()
        RiverDataMonitor.getInstance().init(context, sessionProvider)
    }
}
