package com.lanrato.riversdk.popup.base

/** What a popup page can ask of the SDK through its bridge object. */
interface PopupJSInterface {
    fun closeWebview()

    fun gmoCloseScreen()

    fun notifyVisit(jsonParams: String?)

    fun onPopupWindowFinished(jsonParams: String?)

    fun hideWindowWithinDays(jsonParams: String?)

    fun initPopupInfo(jsonParams: String?)
}
