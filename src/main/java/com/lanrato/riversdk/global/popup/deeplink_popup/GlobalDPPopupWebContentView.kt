/*
 * Keeps the global popup web view behaviour unchanged, except that page status goes to
 * GlobalDeeplinkPopupMgr.INSTANCE instead of the global popup manager.
 */
package com.lanrato.riversdk.global.popup.deeplink_popup

import android.app.Activity

import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.global.popup.GlobalPopupWebContentView
import com.lanrato.riversdk.listener.PopupPageStatusListener

class GlobalDPPopupWebContentView(activity: Activity, bundle: DataBundle) :
    GlobalPopupWebContentView(activity, bundle) {
    override fun getOnPopupPageStatusListener(): PopupPageStatusListener {
        return GlobalDeeplinkPopupMgr.INSTANCE
    }
}
