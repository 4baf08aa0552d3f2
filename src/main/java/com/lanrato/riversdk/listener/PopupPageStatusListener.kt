package com.lanrato.riversdk.listener

/**
 * Told how a popup's page goes: it starts and finishes loading, fails, and is closed. Implemented
 * by the popup managers; the popup content views report to it.
 */
interface PopupPageStatusListener {
    fun onPopupPageStartLoad(tcaActionId: String, eventName: String, eventValue: String?, url: String?)

    fun onPopupPageLoadSucceed(tcaActionId: String, eventName: String, eventValue: String?, url: String?)

    fun onPopupPageLoadFailed(tcaActionId: String, eventName: String, eventValue: String?, url: String?, errorCode: Int, errorMsg: String)

    fun onPopupPageClose(tcaActionId: String, eventName: String, eventValue: String?, url: String?)
}
