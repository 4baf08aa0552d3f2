package com.lanrato.riversdk.tca

import android.content.Context
import com.lanrato.riversdk.action.ActionBase
import com.lanrato.riversdk.callback.PopupCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.popup.TriggerPopupInfo
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.listener.PopupListener
import com.lanrato.riversdk.popupmgr.GlobalPopupMgr
import com.lanrato.riversdk.popupmgr.PopupMgrBase
import com.lanrato.riversdk.trigger.FinishCallback
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The trigger action "sdkPopup": a popup page from the entered server's popup configuration
 * ("sdkPopup" in the stage answer; a deeplink popup is the action "deepLinkPopup" with its own
 * manager and key). A fired trigger first preloads its page (the task is pending)
 * and becomes ready when the page says so; running it shows the popup, and it is done when the
 * popup closes (or fails).
 */
class SdkPopupAction(
    private val popupMgr: PopupMgrBase = GlobalPopupMgr.INSTANCE,
    actionType: String = ACTION_TYPE
) : ActionBase<Any>(actionType) {

    /** The triggers being preloaded and being shown, by action id, with their task's callback. */
    private val preparing = ConcurrentHashMap<String, Pair<Trigger, FinishCallback?>>()
    private val showing = ConcurrentHashMap<String, Pair<Trigger, FinishCallback?>>()

    override fun getStage(): Int = 2

    override fun isImmediate(): Boolean = false

    override fun onServerInfo(behaviorMode: Int, data: JSONObject?, userData: Any?) {
        popupMgr.init(RiverSDKApplicationProxy.getContext(), data?.optJSONObject(getActionType()), PopupListener { info ->
            preparing.remove(info.tcaActionId)?.let { (trigger, callback) ->
                callback?.onFinished(1, "ready", this, trigger)
            }
        })
    }

    override fun prepare(context: Context?, trigger: Trigger, callback: FinishCallback?) {
        val id = trigger.tcaActionId
        preparing[id] = Pair(trigger, callback)
        popupMgr.showPopupWindow(context, id, trigger.eventName, trigger.eventValue, object : PopupCallback<TriggerPopupInfo> {
            override fun onFinished(info: TriggerPopupInfo) {
                showing.remove(id)?.let { (t, cb) -> cb?.onFinished(1, "closed", this@SdkPopupAction, t) }
            }

            override fun onFailed(info: TriggerPopupInfo, code: Int, msg: String) {
                LogHelper.w(getActionType(), "popup $id failed: $code $msg")
                val task = preparing.remove(id) ?: showing.remove(id)
                task?.let { (t, cb) -> cb?.onFinished(code, msg, this@SdkPopupAction, t) }
            }
        })
    }

    override fun execute(context: Context?, trigger: Trigger, callback: FinishCallback?) {
        showing[trigger.tcaActionId] = Pair(trigger, callback)
        popupMgr.showPopup(trigger.eventName, trigger.eventValue, trigger.tcaActionId, null)
    }

    override fun onTaskFailed(trigger: Trigger, e: Exception) {
        super.onTaskFailed(trigger, e)
        preparing.remove(trigger.tcaActionId)
        showing.remove(trigger.tcaActionId)
    }

    companion object {
        const val ACTION_TYPE = "sdkPopup"
        const val DEEPLINK_ACTION_TYPE = "deepLinkPopup"
    }
}
