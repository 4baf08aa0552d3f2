package com.lanrato.riversdk.startbind

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.data.RoleData
import com.lanrato.riversdk.event.EventMessage
import com.lanrato.riversdk.eventbus.EventBus

/**
 * Asks the server again for what a role gets on entering its server (the trigger engine's stage
 * 2, "ENTER_SERVER"), for example after a deeplink reaches the running game: the new answer
 * carries what the link grants (a deeplink popup).
 */
object StartBindManager {
    private const val TAG = "StartBindManager"
    private const val STAGE_ENTER_SERVER = 2

    /** Only stage 2 (entering a server) can be asked again; callback gets true when it was. */
    @JvmStatic
    fun trigger(context: Context, stage: Int, roleData: RoleData, callback: ((Boolean) -> Unit)?) {
        if (stage != STAGE_ENTER_SERVER) {
            LogHelper.w(TAG, "stage $stage cannot be asked again from $context")
            callback?.invoke(false)
            return
        }
        LogHelper.i(TAG, "asking the enter-server stage again for role ${roleData.roleId}")
        EventBus.post(EventMessage("ENTER_SERVER", roleData))
        callback?.invoke(true)
    }
}
