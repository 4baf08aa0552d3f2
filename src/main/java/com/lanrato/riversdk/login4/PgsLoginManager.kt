/*
 * Keeps the Play Games login state and links the logged-in account to a Play Games id after login.
 * The initializer subscribes to the event bus. A LOGIN event with result code 1 triggers a bind
 * when auto-bind is enabled, and LOGOUT or SWITCH_ACCOUNT events clear the stored login info.
 * pgsId, serverAuthToken and the bound mark are inherited state shared by the bind path and
 * PgsBindCallback. A bind starts only when the id is set, the account reports "0" and the id is
 * not already marked bound. The callback then updates that mark.
 */
package com.lanrato.riversdk.login4

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.lanrato.riversdk.bind.GlobalBindManager
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.eventbus.model.ThreadMode
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.signin.TwitterInstallChecker
import com.lanrato.riversdk.eventbus.EventBus
import com.lanrato.riversdk.eventbus.EventListener2
import com.lanrato.riversdk.userdata.GlobalUserInformation
import com.lanrato.riversdk.event.Event

object PgsLoginManager : TwitterInstallChecker() {

    /**
     * Registration runs once, in the object's initializer, on first access to PgsLoginManager.
     */
    init {
        EventBus.register(object : EventListener2<Event>(ThreadMode.BACKGROUND, "LOGIN", true, false, 0L, false) {
            override fun onReceive(sdkEvent: Event) {
                // Only result code 1 is handled. The event data becomes the bind params, and its
                // UID is used as the user id.
                when (sdkEvent.getResultCode()) {
                    1 -> {
                        if (PgsLoginManager.isAutoBindEnabled()) {
                            loginWithParams(RiverSDKApplicationProxy.getCurrentActivity(), sdkEvent.getData())
                        }
                    }
                }
            }
        })

        val logoutEventReceiver = PgsEventReceiver("LOGOUT")
        EventBus.register(logoutEventReceiver)

        val switchEventReceiver = PgsEventReceiver("SWITCH_ACCOUNT")
        EventBus.register(switchEventReceiver)
    }

    override fun loginPGSAccount(activity: Activity, userId: String?, authCode: String?, idToken: String?, isAutoLogin: Boolean, pgsId: String?, serverAuthToken: String?, callback: ResultCallback2<Map<String, String>>) {
        PgsLoginHandler.requestGoogleGameLogin(activity, userId, authCode, idToken, isAutoLogin, pgsId, serverAuthToken, callback)
    }

    /**
     * Requires both the enabled flag and non-null login info. PermissionLoginWrapper uses this
     * result to choose the Play Games path.
     */
    fun isPgsLoginAvailable(): Boolean {
        return isEnabled() && getLoginInfo() != null
    }

    fun onPgsLoginFailed(context: Context?, statusCode: Int) {
        // Status 300 clears the bound mark for the current id, so shouldBindPgs can allow a bind
        // attempt again later.
        if (300 == statusCode) {
            setPgsIdBound(context, pgsId, false)
        }
        LogHelper.d("PGSManager", "PGS Id登录失败，statusCode:$statusCode")
    }

    override fun bindPGSAccount(activity: Activity, userId: String?, authCode: String?, idToken: String?, isAutoLogin: Boolean, pgsId: String?, serverAuthToken: String?, callback: ResultCallback2<Map<String, String>>) {
        GlobalBindManager.bindPlayGamesAccount(activity, userId, authCode, idToken, isAutoLogin, pgsId, serverAuthToken, callback)
    }

    fun loginWithParams(activity: Activity, param: Map<String, String>) {
        if (shouldBindPgs(activity)) {
            // The auth code and id token are sent empty and auto-login is false. The Play Games id
            // and server token come from this manager's own state.
            bindPgs(activity, param["UID"], "", "", isAutoLogin = false, playId = pgsId, serverAuthToken = serverAuthToken)
        }
    }

    private fun shouldBindPgs(activity: Activity): Boolean {
        // PGS Id 为空时不走绑定流程
        if (TextUtils.isEmpty(pgsId)) {
            return false
        }
        LogHelper.d("PGSManager", "当前账号是否绑定：${GlobalUserInformation.getBindPGS() == "1"}")

        // The decision below needs getBindPGS to be exactly "0". An empty value or any other value
        // skips binding, the same as "1".
        LogHelper.d("PGSManager", "PGSId是否绑定：${isPgsIdBound(activity, pgsId)},playId:$pgsId")

        // 该账号未绑定Pgs 且 Pgs Id 也未绑定
        return GlobalUserInformation.getBindPGS() == "0" && !isPgsIdBound(activity, pgsId)
    }

    private fun bindPgs(activity: Activity, userId: String?, authCode: String, idToken: String, isAutoLogin: Boolean, playId: String?, serverAuthToken: String?) {
        // Results go to PgsBindCallback, which keeps the local bound mark in step with the
        // server's answer.
        bindPGSAccount(activity,
                userId, authCode, idToken, isAutoLogin, playId, serverAuthToken, PgsBindCallback(activity))
    }

    /**
     * 绑定Pgs 的callback
     */
    class PgsBindCallback(private val activity: Activity) : ResultCallback2<Map<String, String>> {
        override fun onSuccess(statusCode: Int, loginParams: Map<String, String>) {
            // Only an explicit IS_BIND_PGS of "1" marks the id bound. Any other success leaves the
            // mark as it was.
            if ("1" == loginParams["IS_BIND_PGS"]) {
                setPgsIdBound(activity, pgsId, true)
            }
        }

        override fun onError(statusCode: Int, errorMsg: String) {
            LogHelper.e("PGSManager", "bindPGSInfo onError,statusCode:$statusCode,errorMsg:$errorMsg")
        }

        override fun onFailure(statusCode: Int, errorMsg: String) {
            LogHelper.e("PGSManager", "bindPGSInfo onFailure,statusCode:$statusCode,errorMsg:$errorMsg")
            // Failure code 301 also marks the id bound, so shouldBindPgs will not try this id
            // again.
            if (301 == statusCode) {
                setPgsIdBound(activity, pgsId, true)
            }
        }
    }

    /**
     * 收到事件时清除PGS登录信息
     */
    class PgsEventReceiver(eventType: Any) : EventListener2<Event>(eventType = eventType) {
        /**
         * LOGOUT and SWITCH_ACCOUNT both drop the stored info, so isPgsLoginAvailable returns
         * false until new info is stored.
         */
        override fun onReceive(t: Event) {
            PgsLoginManager.clearLoginInfo()
        }
    }
}
