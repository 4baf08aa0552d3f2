/*
 * Reports a player's role activity to the server, once when entering a game server and once when
 * creating a character. Both reports read the logged-in account and uid and sign them together
 * with the game code, a timestamp and the secret key. They then fill a Bundle and enqueue a POST
 * with a retry limit of 3. A network error caches the parameters under a per-report key, while a
 * reply whose result field is not 1 is only logged. Entering a server also sends level, VIP and
 * currency fields and sets a context. Creating a character also records the failure with the data
 * monitor.
 */
package com.lanrato.riversdk.server

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.cache.CacheManager
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.SignUtils2
import com.lanrato.riversdk.data.RoleData
import com.lanrato.riversdk.domain.DomainUrls
import com.lanrato.riversdk.request.NetRequestManager
import com.lanrato.riversdk.request.NetRequestMessage
import com.lanrato.riversdk.StringUtils
import com.lanrato.riversdk.TimeUtils2
import org.json.JSONObject

/**
 * All work is done in companion functions, and the class keeps no instance state.
 */
internal class EnterServerManager {

    companion object {

        private const val TAG = "EnterServerManager"

        /**
         * Sends the server id and role stats for the current user and returns at once; its outcome
         * is only logged or cached.
         */
        fun reportServerCodeAndRoleInfo(context: Context, roleData: RoleData) {
            LogHelper.d("EnterServerManager\$Companion", "reportServerCodeAndRoleInfo context=$context roleData=$roleData")
            val loginAccount = UserInformation.getInstance().loginAccount
            val uid = UserInformation.getInstance().userId
            val timeStamp = TimeUtils2.currentTimeStamp()
            val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
            // The signing input is a plain concatenation in a fixed order, for example account
            // "a", uid "1", game code "g", timestamp "100" and secret "s" give "a1g100s". The
            // server side has to use the same order for the signature to match.
            val signKey = loginAccount + uid + gameCode + timeStamp + SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
            val sign = SignUtils2.sign(signKey)
            // The 16 is only the initial capacity; this report puts 13 keys.
            val requestParam = Bundle(16)
            requestParam.putString("gameId", SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID"))
            requestParam.putString("gameCode", gameCode)
            requestParam.putString("timeStamp", timeStamp)
            requestParam.putString("sign", sign)
            requestParam.putString("gameServerId", roleData.serverId)
            requestParam.putString("loginName", loginAccount)
            requestParam.putString("uid", uid)
            requestParam.putString("roleId", roleData.roleId)
            requestParam.putString("roleName", roleData.roleName)
            requestParam.putString("roleLevel", roleData.roleLevel)
            requestParam.putString("vipLevel", roleData.vipLevel)
            requestParam.putString("diamonds", roleData.diamonds)
            requestParam.putString("castleLevel", roleData.castleLevel)
            val netRequestMessage = NetRequestMessage.obtain<JSONObject>()
            netRequestMessage.context = context
            netRequestMessage.maxRetryTimes = 3
            netRequestMessage.requestMethod = NetRequestMessage.RequestMethod.POST
            netRequestMessage.url = DomainUrls.addServerUrl
            netRequestMessage.requestParams = RequestEntity.obtain(requestParam)
            netRequestMessage.callback = object : ResponseCallback<JSONObject> {
                // The cached entry is built from the same Bundle, so it keeps the original
                // timestamp and sign rather than fresh ones.
                override fun callbackError(msg: String) {
                    LogHelper.w(TAG, "reportServerCodeAndRoleInfo net error msg = $msg")
                    // Keep the failed request so it can be sent again later
                    CacheManager.getInstance().cacheRequest("enterServer", RequestEntity.obtain(requestParam))
                }

                override fun callbackSuccess(result: JSONObject?) {
                    // A null result or a missing field counts as a failure, because null is not 1
                    // and optInt returns 0 when the key is absent.
                    val isSuccess = result?.optInt("result") == 1
                    if (isSuccess) {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo Enter Server Success!")
                    } else {
                        LogHelper.w(TAG, "reportServerCodeAndRoleInfo fail msg = ${result?.optString("msg")}")
                    }
                }
            }
            NetRequestManager.getInstance().enqueue(netRequestMessage)
        }


        /**
         * Uses the same signing scheme as the server-entry report but sends only 9 fields, and it
         * sets no context on the message.
         */
        fun reportCreateCharacter(roleData: RoleData) {
            LogHelper.i(TAG, "reportCreateCharacter roleData=${StringUtils.stringify(roleData)}")
            val loginAccount = UserInformation.getInstance().loginAccount
            val uid = UserInformation.getInstance().userId
            val timeStamp = TimeUtils2.currentTimeStamp()
            val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
            val signKey = loginAccount + uid + gameCode + timeStamp + SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
            val sign = SignUtils2.sign(signKey)
            val requestParam = Bundle(16)
            requestParam.putString("gameId", SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID"))
            requestParam.putString("gameCode", gameCode)
            requestParam.putString("timeStamp", timeStamp)
            requestParam.putString("sign", sign)
            requestParam.putString("gameServerId", roleData.serverId)
            requestParam.putString("loginName", loginAccount)
            requestParam.putString("uid", uid)
            requestParam.putString("roleId", roleData.roleId)
            requestParam.putString("roleName", roleData.roleName)
            val netRequestManager = NetRequestManager.getInstance()
            val netRequestMessage = NetRequestMessage.obtain<JSONObject>()
            netRequestMessage.maxRetryTimes = 3
            netRequestMessage.url = DomainUrls.createCharacterUrl
            netRequestMessage.requestMethod = NetRequestMessage.RequestMethod.POST
            netRequestMessage.requestParams = RequestEntity.obtain(requestParam)
            netRequestMessage.callback = object : ResponseCallback<JSONObject> {
                override fun callbackSuccess(result: JSONObject?) {
                    val isSuccess = result?.optInt("result") == 1
                    if (isSuccess) {
                        LogHelper.i(TAG, "reportCreateCharacter Enter Server Success!")
                    } else {
                        LogHelper.w(TAG, "reportCreateCharacter fail msg = ${result?.optString("msg")}")
                    }
                }

                override fun callbackError(msg: String) {
                    LogHelper.w(TAG, "reportCreateCharacter net error msg = $msg")
                    // The failure goes to the monitor with the fixed code 10001 before the
                    // parameters are cached under their own key.
                    RiverDataMonitor.getInstance().trackCreateCharacterFailed(roleData, 10001, msg)
                    // Keep the failed request so it can be sent again later
                    CacheManager.getInstance().cacheRequest("createCharacter", RequestEntity.obtain(requestParam))
                }
            }
            netRequestManager.enqueue(netRequestMessage)
        }
    }
}
