/*
 * Fills PopupMgrBase's two hooks: the name, which is also its log tag, and the content view class
 * put in the popup intent. The private constructor leaves INSTANCE as the one object.
 */
package com.lanrato.riversdk.popupmgr

import com.lanrato.riversdk.global.popup.GlobalPopupWebContentView

/** The popups the server's triggers (TCA) show, in GlobalPopupWebContentView. */
class GlobalPopupMgr private constructor() : PopupMgrBase() {

    override fun getPopupName(): String = TAG

    override fun getContentViewClassName(): String = GlobalPopupWebContentView::class.java.name

    companion object {
        private const val TAG = "GlobalPopupMgr"

        @JvmField
        val INSTANCE: GlobalPopupMgr = GlobalPopupMgr()
    }
}
