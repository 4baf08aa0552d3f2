package com.lanrato.riversdk.listener

import com.lanrato.riversdk.core.popup.TriggerPopupInfo

/** Told when a popup's page has preloaded and the popup can be shown. */
fun interface PopupListener {
    fun onPopupReady(triggerPopupInfo: TriggerPopupInfo)
}
