/*
 * Flattens a role report into a string map and passes it to RiverDataMonitor as event
 * "server_report", labelled "role_" plus the type, for example "role_2".
 */
package com.lanrato.riversdk.serverreport

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.data.RoleData

/**
 * Collects the role of a server report (2: entered a server) for the SDK's tracking.
 */
object ServerReporter {
    private const val TAG = "ServerReporter"

    @JvmStatic
    fun report(context: Context, type: Int, roleData: RoleData, extra: Map<String, String>?) {
        val params = HashMap<String, String>()
        params["reportType"] = type.toString()
        // Null role fields are sent as empty strings, so the four role keys are always present.
        params["serverId"] = roleData.serverId ?: ""
        params["roleId"] = roleData.roleId ?: ""
        params["roleName"] = roleData.roleName ?: ""
        params["roleLevel"] = roleData.roleLevel ?: ""
        // Extras go in last, so an extra "serverId" replaces the role's own value.
        extra?.let { params.putAll(it) }
        LogHelper.d(TAG, "report $params")
        RiverDataMonitor.getInstance().trackEvent("server_report", "role_$type", params)
    }
}
