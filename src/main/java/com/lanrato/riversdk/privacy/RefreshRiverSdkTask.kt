package com.lanrato.riversdk.privacy

import android.content.Context
import com.lanrato.riversdk.action.ActionBase
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.domain.DomainUrls
import com.lanrato.riversdk.settings.CloudSettingsMgr
import com.lanrato.riversdk.trigger.FinishCallback

/**
 * The trigger action that refreshes the SDK: when the server's trigger fires, the cloud settings
 * are fetched again (after a privacy or region change, for example).
 */
class RefreshRiverSdkTask(actionName: String) : ActionBase<Any>(actionName) {

    override fun getStage(): Int {
        return 1
    }

    override fun execute(context: Context, trigger: Trigger, callback: FinishCallback?) {
        LogHelper.i(getTag(), "refreshing cloud settings for trigger $trigger")
        CloudSettingsMgr.init(context, DomainUrls.sdkStartupUrl)
        callback?.onFinished(1, "success", this, trigger)
    }
}
