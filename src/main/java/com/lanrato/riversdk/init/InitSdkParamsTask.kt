/*
 * Loads SDK config and user state, then applies language, crypto setup and an optional
 * progress-dialog theme color. configureEventReporting then sets host and path filters on the
 * network tracking interceptor from cloud settings. Last, it asks HostDRManager for an upgrade
 * with the current host. It runs with priority 3 and the UI-thread flag set.
 */
package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.interceptor.SDKTrackNetWorkInterceptor
import com.lanrato.riversdk.core.view.SDKProgressDialog
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.globalutils.LanguageUtils
import com.lanrato.riversdk.globalutils.ResourceAdapters
import com.lanrato.riversdk.settings.CloudSettingsMgr
import com.lanrato.riversdk.update.CryptoHelper
import com.lanrato.riversdk.userdata.GlobalUserInformation
import com.lanrato.riversdk.StringUtils

class InitSdkParamsTask(context: Context, sdkApi: GlobalSDKApi) : BaseInitTask(
    TASK_NAME, context, sdkApi, 3, true
) {
    override fun execute() {
        // The config class is given by its fully qualified name as a string.
        SDKInformation.getInstance().init(context, "com.lanrato.riversdk.core.config.SDKConfig")
        // setOrientation is given the system locale tag.
        SDKInformation.getInstance().setOrientation(LanguageUtils.systemLocaleTag)
        UserInformation.getInstance().init(context)
        // clearInfo follows init on every run of this task, so user info always starts out
        // cleared.
        UserInformation.getInstance().clearInfo(context)
        GlobalUserInformation.init(context)

        LanguageUtils.applyLanguage(context)

        CryptoHelper.getInstance().init(context)

        val themeColor = ResourceAdapters.uiAdapter.getThemeColorKey()
        // An empty theme key leaves the progress dialog color unchanged.
        if (StringUtils.isNotEmpty(themeColor)) {
            SDKProgressDialog.setThemeColor(ResourceUtils.getColor(context, themeColor))
        }

        configureEventReporting(context)
    }

    private fun configureEventReporting(context: Context) {
        // Two fixed host prefixes are added to the allowed hosts on every call.
        val extraAllowHosts = mutableListOf<String?>("https://gpassport", "https://gstore")
        SDKTrackNetWorkInterceptor.addAllowHosts(extraAllowHosts)

        val eventReportBlockUrlPaths: String? = CloudSettingsMgr.getSetting(
            context,
            "RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS", ""
        )

        val eventReportAllowUrlPaths: String? = CloudSettingsMgr.getSetting(
            context,
            "RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS", ""
        )

        // Both settings default to "", and takeIf turns empty as well as null into null, so
        // nothing is added in either case. For example "/a,/b" gives ["/a", "/b"]. split does not
        // trim, so "/a, /b" gives " /b", and "/a,,/b" gives an empty entry.
        val blockPaths = eventReportBlockUrlPaths?.takeIf { it.isNotEmpty() }
        blockPaths?.split(",")?.toList()?.let {
            SDKTrackNetWorkInterceptor.addBlockPaths(it)
        }

        val allowPaths = eventReportAllowUrlPaths?.takeIf { it.isNotEmpty() }
        allowPaths?.split(",")?.toList()?.let {
            SDKTrackNetWorkInterceptor.addAllowPaths(it)
        }

        // Runs only after the path filters are in place.
        HostDRManager.getInstance().requestUpgradeWithCurrentHost()
    }

    companion object {
        private const val TASK_NAME = "InitSDKParamsTask"
    }
}
