/*
 * Trigger action that shows a purchase message popup through PopupManagerProvider when a
 * configured event fires. Event names come from the SHOW_IN_APP_OFFER_EVENTS resource in init.
 * When the showInAppMessages remote config has code 1, its events field adds more names to the
 * same supportedEvents list. The action is active only on Google Play with showMode 1. execute
 * hands the trigger's event to showIfMatched, which checks activation again before showing.
 */
package com.lanrato.riversdk.purchasemsg

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.action.ActionBase
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.purchasehelper.PopupManagerProvider
import com.lanrato.riversdk.trigger.FinishCallback
import com.lanrato.riversdk.StringUtils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONObject

object ShowPurchaseMsgAction : ActionBase<Any>("showPurchaseMsg") {
    private const val REMOTE_CONFIG_KEY = "showInAppMessages"
    private val ACTION_NAME = "ShowPurchaseMsgsAction"
    /**
     * Stays 0 until initFromRemoteConfig parses code "1". Any other value makes isActivated false.
     */
    private var showMode = 0

    // 可触发显示购买消息的事件名
    private val supportedEvents: MutableList<String> = mutableListOf()

    override fun isActivated(): Boolean {
        return SDKInformation.getInstance().publishStore == PlatformInfo.Platform.GOOGLEPLAY && showMode == 1
    }

    override fun execute(context: Context?, trigger: Trigger, callback: FinishCallback?) {
        if (isActivityValid(context) && supportedEvents.isNotEmpty()) {
            val eventType = trigger.eventType
            val eventName = trigger.eventName
            showIfMatched(context, eventType, eventName)
            // Success is reported even when showIfMatched shows nothing, for example when the
            // action is inactive or the event does not match.
            callback?.onFinished(1, "success", this, trigger)
        } else {
            callback?.onFinished(0, "invalid activity", this, trigger)
        }
    }

    override fun getTag(): String {
        return ACTION_NAME
    }

    override fun onServerInfo(
        code: Int,
        result: JSONObject?,
        extra: Any?
    ) {
    }

    override fun init(context: Context?) {
        // 读取资源配置 SHOW_IN_APP_OFFER_EVENTS
        loadEvents(ResourceUtils.getString(context, "SHOW_IN_APP_OFFER_EVENTS"))
    }

    private fun loadEvents(events: String?) {
        if (StringUtils.isNotEmpty(events)) {
            val eventsList = events!!.split(",")
            if (eventsList.isNotEmpty()) {
                // Names are appended without trimming or removing duplicates, so "a, b" stores "
                // b" with its leading space, and running both init and remote config can add a
                // name twice.
                supportedEvents.addAll(eventsList)
            }
            LogHelper.i(
                ACTION_NAME,
                "SUPPORT_SHOW_PURCHASE_MSGS_EVENTS size:${supportedEvents.size} events:${supportedEvents.joinToString()}"
            )
        }
    }

    fun initFromRemoteConfig(remoteConfig: FirebaseRemoteConfig?) {
        val jsonStr = remoteConfig?.getString(REMOTE_CONFIG_KEY) ?: ""
        LogHelper.i(ACTION_NAME, "initFromRemoteConfig value:$jsonStr")
        if (StringUtils.isEmpty(jsonStr)) return
        try {
            val json = JSONObject(jsonStr)
            val code = json.optString("code")
            val events = json.optString("events")
            // A non-numeric code throws inside the try, and the catch swallows it, so showMode
            // keeps its earlier value; invalid JSON ends the same way.
            showMode = if (code.isNotEmpty()) code.toInt() else 0
            if (showMode == 1) {
                loadEvents(events)
            }
        } catch (e: Exception) {
        }
    }

    fun showIfMatched(context: Context?, eventType: String?, eventName: String) {
        if (!isActivityValid(context) || supportedEvents.isEmpty() || !isActivated()) return
        // Null event types and the custom_sdk_failed type never show the popup, even for a listed
        // event name.
        if (StringUtils.isNotEmpty(eventName) && supportedEvents.contains(eventName) && eventType != null && eventType != "custom_sdk_failed") {
            LogHelper.i(
                ACTION_NAME,
                "match event eventName:$eventName eventType:$eventType"
            )
            val manager = PopupManagerProvider.getBusiness()
            manager.showPurchaseMessage(context as Activity)
        }
    }

    override fun getStage(): Int {
        return 2
    }
}
