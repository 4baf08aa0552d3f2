/*
 * Sets up host management. It attaches the app context to SDKInformation, reads the brand domain
 * parts from settings and starts HostDRManager with a new GlobalHostManager. It then starts the
 * network-state and host-switch managers and subscribes a HostChangeListener. It extends SDKTask
 * directly, with priority 3 and the UI-thread flag set, and has no sdkApi.
 */
package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.NetworkStateManager
import com.lanrato.riversdk.host.GlobalHostManager
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.network.HostSwitchManager
import com.lanrato.riversdk.task.SDKTask

class HostInitTask(applicationContext: Context) :
    SDKTask(TASK_NAME, 3, true) {
    private val appContext = applicationContext
    override fun execute() {
        // attachContext runs before the settings are read with the same context.
        SDKInformation.getInstance().attachContext(appContext)
        val brandTLD = SDKInformation.getInstance().getRiverSDKSettings(appContext).brandTLD
        val brandSLD = SDKInformation.getInstance().getRiverSDKSettings(appContext).brandSLD
        // Arguments are passed SLD first, then TLD, which is the reverse of the order they are
        // read above.
        HostDRManager.getInstance().init(
            GlobalHostManager(), brandSLD, brandTLD
        )
        NetworkStateManager.getInstance().init(appContext)
        HostSwitchManager.getInstance().init(appContext)
        // The listener is added only after HostSwitchManager.init.
        HostDRManager.getInstance().addListener(HostSwitchManager.HostChangeListener())
    }

    companion object {
        const val TASK_NAME = "HostInitTask"
    }
}
