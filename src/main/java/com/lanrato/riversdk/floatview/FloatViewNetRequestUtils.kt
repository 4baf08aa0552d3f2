/*
 * Builds request data for the floating-view feature and sends the call that clears its unread
 * marker. getFunctionListParams only assembles a Bundle for a caller to send. setUnreadState
 * assembles one and sends it on a background coroutine, and reports the outcome only through logs.
 * Both read the device model and login account from the shared SDKInformation and UserInformation
 * singletons at call time, so they reflect whichever account is logged in at that moment.
 */
package com.lanrato.riversdk.floatview

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.data.RoleData
import com.lanrato.riversdk.constant.GlobalURLConstant
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class FloatViewNetRequestUtils {

    companion object Helper {
        const val TAG = "FloatViewNetRequestUtils"

        /**
         * Action names sent in the request's "action" field; setUnreadState uses
         * CLEAR_RED_POINT_ACTION.
         */
        const val GET_SDK_PARAM_ACTION = "get_sdk_param"
        const val CLEAR_RED_POINT_ACTION = "clear_red_point"
        const val FB_SHARE_ACTION = "fb_share"

        const val SHOW_WINDOW_ACTION = "show_window"
        const val OPEN_WINDOW_ACTION = "open_window"
        const val HIDE_WINDOW_ACTION = "hide_window"
        const val SUPPORT_ACTION = "support"

        const val SERIAL_EXCHANGE_ACTION = "serial_exchange"
        const val USER_CENTER_ACTION = "user_center"
        const val USER_POLICY_ACTION = "user_policy"
        const val BIND_AWARD_ACTION = "bind_award"
        const val CUSTOM_ACTION = "custom"

        /**
         * A null roleData yields empty strings for every role field. The role id appears twice:
         * inside the JSON "params" string and as the flat "roleId" key. The 8 passed to Bundle is
         * only an initial capacity.
         */
        fun getFunctionListParams(roleData: RoleData?): Bundle {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("device", SDKInformation.getInstance().getDeviceModel())
                jsonObject.put("user", UserInformation.getInstance().getLoginAccount())
                jsonObject.put("role_id", roleData?.roleId ?: "")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return Bundle(8).apply {
                putString("params", jsonObject.toString())
                putString("roleId", roleData?.roleId ?: "")
                putString("roleLevel", roleData?.roleLevel ?: "")
                putString("serverId", roleData?.serverId ?: "")
                putString("roleName", roleData?.roleName ?: "")
            }
        }

        fun setUnreadState(context: Context?, configId: String?) {
            @OptIn(DelicateCoroutinesApi::class)
            GlobalScope.launch {
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("device", SDKInformation.getInstance().getDeviceModel())
                    jsonObject.put("user", UserInformation.getInstance().getLoginAccount())
                    // With a null configId, JSONObject.put removes the key, so "config_id" is left
                    // out of params.
                    jsonObject.put("config_id", configId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val bundle = Bundle(4).apply {
                    putString(
                        "game_id",
                        SDKInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID")
                    )
                    putString("params", jsonObject.toString())
                    putString("action", CLEAR_RED_POINT_ACTION)
                }

                try {
                    val result: JSONObject? = CoroutineNetRequestUtils.getRequestServer(
                        GlobalURLConstant.getFloatViewSdkExecuteUrl(),
                        RequestEntity.obtain(bundle)
                    )

                    // Only "result" equal to 1 counts as success. A null response also lands in
                    // the else branch and logs msg and code as null.
                    if (result != null && result.optInt("result") == 1) {
                        LogHelper.i(TAG, "setUnreadState[configId = $configId] callbackSuccess!")
                    } else {
                        val msg = result?.optString("msg");
                        val code = result?.optInt("code")
                        LogHelper.w(
                            TAG,
                            "setUnreadState[configId = $configId] fail! msg= $msg code = $code"
                        )
                    }
                } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                    // Only CoroutineNetException is caught here; any other exception thrown by the
                    // request propagates out of the coroutine.
                    LogHelper.e(
                        TAG,
                        "setUnreadState[configId = $configId] callbackError! msg = " + e.message
                    )
                }
            }
        }

        @Deprecated("域名已停止解析，跟iOS统一，停止上报")
        fun reportClick(context: Context?, ext: String, functionName: String?, functionType: String?) {
        }
    }

}
