/*
 * Each public method builds a parameter map and sends it through track to RiverDataMonitor under
 * the shared event type, with its own event name. Most start from base, which always sets
 * popupEvent and popupIds and adds the event value and strategy id only when they are non-empty.
 * Visit passes the page's map as given, and the hide-days event builds its own map. One shared
 * instance is reached through the companion's tracker.
 */
package com.lanrato.riversdk.popupdata

import com.lanrato.riversdk.core.monitor.RiverDataMonitor

/**
 * The popup events tracked (type "custom_popup_window"): preloaded, shown, closed, failed to show,
 * a visit the page reports, and a "hide for n days" choice.
 */
class PopupTrackers private constructor() {

    /**
     * For example, base("7", "show", "", "") gives only popupEvent=show and popupIds=7; both
     * optional keys are left out.
     */
    private fun base(adIds: String, eventName: String, eventValue: String?, tcaActionId: String): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map["popupEvent"] = eventName
        if (!eventValue.isNullOrEmpty()) map["popupEventValue"] = eventValue
        if (tcaActionId.isNotEmpty()) map["popupTcaActionId"] = tcaActionId
        map["popupIds"] = adIds
        return map
    }

    private fun track(name: String, params: Map<String, Any>) {
        RiverDataMonitor.getInstance().trackEvent(EVENT_TYPE, name, params)
    }

    fun trackPreloadWindow(adIds: String, eventName: String, eventValue: String?, tcaActionId: String) {
        track("preload_window", base(adIds, eventName, eventValue, tcaActionId))
    }

    fun trackShowWindow(loadingTime: Long, showStartTime: Long, adIds: String, eventName: String, eventValue: String?, tcaActionId: String) {
        val map = base(adIds, eventName, eventValue, tcaActionId)
        // Times are sent as strings, like the values base puts in.
        map["popupLoadingTime"] = loadingTime.toString()
        map["showStartTime"] = showStartTime.toString()
        track("show_window", map)
    }

    fun trackPopupClose(adIds: String, eventName: String, eventValue: String?, tcaActionId: String) {
        track("close_window", base(adIds, eventName, eventValue, tcaActionId))
    }

    fun trackPopupShowFailed(adIds: String, eventName: String, eventValue: String?, tcaActionId: String, code: Int, msg: String, ext: Map<String, Any>?) {
        val map = base(adIds, eventName, eventValue, tcaActionId)
        map["code"] = code.toString()
        map["msg"] = msg
        // Extra entries go in last, so an ext key such as "code" overwrites the value set above.
        ext?.let { map.putAll(it) }
        track("show_failed", map)
    }

    fun trackNotifyVisit(params: Map<String, Any>) {
        track("visit", params)
    }

    fun trackUserSetHideDays(days: String, popupIds: String, popupEvent: String, tcaActionId: String, dailyCount: Int) {
        val map = HashMap<String, Any>()
        // The daily count stays an Int here, unlike the string values of the other events.
        map["show_times_in_a_day"] = dailyCount
        map["hide_days"] = days
        map["popupIds"] = popupIds
        map["popupEvent"] = popupEvent
        if (tcaActionId.isNotEmpty()) map["popupTcaActionId"] = tcaActionId
        track("within_days_hide", map)
    }

    companion object {
        private const val EVENT_TYPE = "custom_popup_window"

        @JvmStatic
        val tracker: PopupTrackers = PopupTrackers()
    }
}
