package com.lanrato.riversdk.deeplink

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.data.RoleData

/**
 * Where the game's deeplinks come in: the link the app was started with and links that reach the
 * running game are collected (DeeplinkParamsCollector keeps their deep_link_data/deep_link_sign
 * for the deeplink popup), and the role that enters a server after a deeplink start is tracked
 * with the link's data.
 */
object DeepLinkManager {
    private const val TAG = "DeepLinkManager"
    private const val KEY_DATA = "deep_link_data"
    private const val KEY_SIGN = "deep_link_sign"

    @JvmStatic
    fun handleLaunchIntent(context: Context, intent: Intent?) {
        LogHelper.i(TAG, "launch intent data=${intent?.data}")
        DeeplinkParamsCollector.collectDeeplink(context, intent, false)
    }

    @JvmStatic
    fun handleNewIntent(activity: Activity?, intent: Intent?) {
        LogHelper.i(TAG, "new intent data=${intent?.data}")
        DeeplinkParamsCollector.collectDeeplink(activity, intent, true)
    }

    /** Tracks the role entering a server when the game was opened through a deeplink. */
    @JvmStatic
    fun reportRole(activity: Activity, roleData: RoleData) {
        val params = DeeplinkParamsCollector.getCurrentParams()
        val data = params.getString(KEY_DATA)
        val sign = params.getString(KEY_SIGN)
        if (data == null && sign == null) {
            return
        }
        val map = HashMap<String, Any>()
        map["deepLinkData"] = data ?: ""
        map["deepLinkSign"] = sign ?: ""
        map["serverId"] = roleData.serverId ?: ""
        map["roleId"] = roleData.roleId ?: ""
        RiverDataMonitor.getInstance().trackEvent("custom_deeplink", "enter_server", map)
        LogHelper.i(TAG, "deeplink role reported from $activity: $map")
    }
}
