/*
 * Runs an update check only when the cloud setting openSDKUpdate equals "1". The check uses the
 * startup login URL and three strings read by name from the app's resources.
 */
package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.domain.DomainUrls
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.update.UpdatePlugin

class GameUpgradeInitTask(context: Context, sdkApi: GlobalSDKApi) :
    BaseInitTask(TASK_NAME, context, sdkApi) {
    override fun execute() {
        val openSDKUpdateString = SDKInformation.getInstance()
            .getRiverSDKSettings(context)
            .openSDKUpdate

        // Only the exact string "1" enables the check: null, "0", "true" or " 1" all give false.
        // Putting the literal on the left also keeps a null setting from causing an error.
        val openSDKUpdate = "1" == openSDKUpdateString
        LogHelper.d(TASK_NAME, "openSDKUpdate:$openSDKUpdate")

        if (openSDKUpdate) {
            // The message, dialog text and button text are looked up by resource name each time
            // the check runs.
            UpdatePlugin.checkUpdate(
                context,
                DomainUrls.startupLoginCvUrl,
                ResourceUtils.getString(context, "g1_sdk_update_message"),
                ResourceUtils.getString(context, "g1_sdk_update_dialog_text"),
                ResourceUtils.getString(context, "g1_sdk_update_btn_text")
            )
        }
    }

    companion object {
        private const val TASK_NAME = "GameUpgradeTask"
    }
}
