/*
 * Asks a server which of the given triggers should fire for an event and reports the answer to an
 * InterruptListener. intercept rejects a null or empty trigger list at once; otherwise
 * requestCheckTca builds a signed form from the user, game config, event and optional RoleData
 * fields and posts it to the URL fixed at construction. In the reply, result 1 sends the data
 * object to handleInterruptResult, which splits the triggers into cancelled and triggered ones.
 * Any other result, or a network error, returns the whole list as cancelled. A null success body
 * calls no listener at all.
 */
package com.lanrato.riversdk.interceptor2

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.data.RoleData
import com.lanrato.riversdk.request.NetRequestUtil
import com.lanrato.riversdk.SignUtils2
import com.lanrato.riversdk.trigger.InterruptListener
import com.lanrato.riversdk.StringUtils
import com.lanrato.riversdk.TimeUtils2
import org.json.JSONObject

/**
 * 拦截器二期：请求服务端校验任务是否触发
 */
class ActionInterceptor constructor(interceptedUrl: String): Interceptor2 {
    /**
     * Set once in init from the constructor argument; every check request is posted to it.
     */
    private val url:String
    private val tag: String = "ActionInterceptorV2"
    init {
        this.url = interceptedUrl
    }

    override fun intercept(context: Context?, eventName: String, eventValue: String, triggerList: List<Trigger>?, stageExtData: Any?, callback: InterruptListener?) {
        // Null and empty lists both end here with null lists and no network call.
        if (triggerList == null || triggerList.isEmpty()) {
            callback?.onInterrupt(null, null, "triggers is null!!")
            return
        }
        requestCheckTca(context, eventName, eventValue, triggerList, stageExtData, callback)
    }

    private fun requestCheckTca(
        context: Context?,
        eventName: String,
        eventValue: String,
        triggers: List<Trigger>,
        stageExtData: Any?,
        callback: InterruptListener?
    ) {
        // All of these values are read from the singletons at call time, so they reflect the login
        // and config state when intercept runs.
        val loginAccount = UserInformation.getInstance().loginAccount
        val uid = UserInformation.getInstance().userId
        val timeStamp = TimeUtils2.getTimeStamp()
        val gamecode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val productId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")

        val params = Bundle()
        params.putString("gameId", productId)
        params.putString("gameCode", gamecode)
        params.putString("timeStamp", timeStamp)
        params.putString("loginAccount", loginAccount)
        params.putString("uid", uid)
        params.putString("eventName", eventName)
        params.putString("eventValue", eventValue)
        // Triggers with tcaActionId 3 and 7 give "3,7"; the server reply is later looked up by
        // these same ids.
        params.putString("tcaActionIdList", triggers.joinToString(",") { trigger: Trigger -> "${trigger.tcaActionId}" })

        // Role fields are sent only for RoleData; any other stageExtData, including null, adds
        // nothing.
        if (stageExtData is RoleData) {
            val roleId = stageExtData.roleId
            val serverId = stageExtData.serverId
            val roleLevel = stageExtData.roleLevel
            val roleName = stageExtData.roleName
            val castleLevel = stageExtData.castleLevel
            val vipLevel = stageExtData.vipLevel
            val diamonds = stageExtData.diamonds

            params.putString("roleId", roleId)
            params.putString("roleLevel", roleLevel)
            params.putString("serverId", serverId)
            params.putString("roleName", roleName)
            params.putString("castleLevel", castleLevel)
            params.putString("vipLevel", vipLevel)
            params.putString("diamonds", diamonds)
        }

        // The signed text is eventName, eventValue, the trigger list, the timestamp and the secret
        // key joined with no separator, so reordering these appends changes the sign value.
        val stringBuilder = StringBuilder()
        stringBuilder.append(eventName)
        stringBuilder.append(eventValue)
        // This appends the list's own string form, not the comma-joined ids sent in
        // tcaActionIdList.
        stringBuilder.append(triggers)
        stringBuilder.append(timeStamp)
        stringBuilder.append(secretKey)
        val sign = SignUtils2.sign(stringBuilder.toString())
        params.putString("sign", sign)

        val logParamsRequest = RequestEntity.obtain(params)

        val responseCallback = object: ResponseCallback<JSONObject> {
            override fun callbackSuccess(result: JSONObject?) {
                LogHelper.w(tag, "requestServerCheckTcaV2 callbackSuccess result:" + StringUtils.toJsonString(result))
                // A null result falls through without calling the listener.
                if (result != null) {
                    // optInt gives 0 when "result" is missing or not a number, so such replies
                    // take the interrupt branch.
                    val errorCode: Int = result.optInt("result")
                    val msg = result.optString("msg")
                    if (errorCode == 1) {
                        LogHelper.i(tag, "requestServerCheckTcaV2 onContinue!")
                        val data = result.optJSONObject("data")
                        handleInterruptResult(data, triggers, callback, msg)
                    } else {
                        LogHelper.i(tag, "requestServerCheckTcaV2 onInterrupt msg = $msg")
                        // Every trigger is passed as cancelled, with no triggered map, and the
                        // server's msg as the reason.
                        callback?.onInterrupt(triggers, null, msg)
                    }
                }
            }

            override fun callbackError(error: String) {
                LogHelper.e(tag, "requestServerCheckTcaV2 error :" + error)
                // Network errors take the same shape as a failed result, with the error text as
                // the message.
                callback?.onInterrupt(triggers, null, error)
            }
        }

        NetRequestUtil.getInstance().doPostRequest(context, url, logParamsRequest, responseCallback)
    }

    /**
     * Each trigger ends up in exactly one of the two collections; for example, with triggers 3 and
     * 7 and data {"3":{"isTrigger":"true","isContinue":"true"}}, 3 maps to "true" and 7 is
     * cancelled because it has no entry.
     */
    private fun handleInterruptResult(data: JSONObject?, triggers: List<Trigger>, callback: InterruptListener?, msg: String) {
        if (data == null) {
            LogHelper.e(tag, "handleInterruptResult data is null!")
            callback?.onInterrupt(triggers, null, msg)
            return
        }
        val cancelTasks = mutableListOf<Trigger>()
        val triggeredTasks = mutableMapOf<Trigger, String>()
        triggers.forEach { task ->
            val taskResultJson = data.optJSONObject("${task.tcaActionId}")
            if (taskResultJson == null) {
                cancelTasks.add(task)
                return@forEach
            }
            // The comparison is case-sensitive; a JSON boolean true also reads as "true" through
            // optString.
            val isTrigger = taskResultJson.optString("isTrigger", "false")
            if (isTrigger == "true") {
                // The isContinue value is kept as a raw string, defaulting to "false" when absent.
                val autoContinue = taskResultJson.optString("isContinue", "false")
                triggeredTasks[task] = autoContinue
            } else {
                cancelTasks.add(task)
            }
        }

        // Called once with both collections, even when either of them is empty.
        callback?.onInterrupt(cancelTasks, triggeredTasks, msg)
    }
}
