package com.lanrato.riversdk.update

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.action.ActionBase
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.score.rate.RateProcessor
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.event.EventData
import com.lanrato.riversdk.trigger.FinishCallback

/**
 * The trigger action "appScore": asks the player to rate the game in the store the build is
 * published in (in-app review, else the store page). It runs once per trigger list of the
 * entered server's stage.
 */
class AppScoreAction : ActionBase<Any>(ACTION_TYPE) {

    override fun getStage(): Int = 2

    override fun isRepeatable(): Boolean = false

    override fun execute(context: Context?, trigger: Trigger, callback: FinishCallback?) {
        if (!isActivityValid(context)) {
            callback?.onFinished(0, "no activity to rate from", this, trigger)
            return
        }
        val activity = context as Activity
        val eventData = EventData(trigger.eventName, trigger.eventValue, trigger.tcaActionId, null)
        LogHelper.i(ACTION_TYPE, "rate requested by $trigger")
        AppRatingManager.requestRate(activity, SDKInformation.getInstance().publishStore,
            RateProcessor.RateProcess.APP_RATE_WITH_STORE_RATE, activity.packageName, eventData)
        callback?.onFinished(1, "success", this, trigger)
    }

    companion object {
        const val ACTION_TYPE = "appScore"
    }
}
