/*
 * Runs a Play Games login through the inherited BaseLoginManager flow and turns the server's JSON
 * answer into a flat string map for the caller. loginByPgs reads the stored Play Games info and
 * the last saved user type, then passes both to startLoginWithJson. Status changes are routed to
 * PgsLoginManager.onPgsLoginFailed.
 */
package com.lanrato.riversdk.login4

import android.app.Activity
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.globallogin.GlobalLoginDao
import com.lanrato.riversdk.login2.BaseLoginManager
import com.lanrato.riversdk.StringUtils
import org.json.JSONObject
import com.lanrato.riversdk.common.log.LogHelper

/**
 * 处理使用PGS 登录的逻辑
 */
object PgsLoginHandler : BaseLoginManager() {

    /**
     * Every status code is forwarded, but PgsLoginManager acts only on 300, where it clears the
     * bound mark for the current Play Games id.
     */
    override fun onLoginStatusChanged(activity: Activity?, statusCode: Int) {
        PgsLoginManager.onPgsLoginFailed(activity, statusCode)
    }

    fun loginByPgs(activity: Activity, callback: ResultCallback2<Map<String, String>>) {
        val pgsInfo = PgsLoginManager.getLoginInfo()
        val lastLoginType = GlobalLoginDao.getUserType(activity)
        // Defaults to NULL_TYPE when no previous login type was saved, so an empty stored value
        // never reaches toUserType.
        var userType = UserType.NULL_TYPE
        if (StringUtils.isNotEmpty(lastLoginType)) {
            userType = UserType.toUserType(lastLoginType)
        }

        LogHelper.i("GlobalBaseLoginManager", "PGSManager LOGIN:$pgsInfo，userType:$lastLoginType")
        // Without stored Play Games info nothing starts and the callback is never called.
        // PermissionLoginWrapper only comes here after isPgsLoginAvailable has seen non-null info.
        if (pgsInfo != null) {
            startLoginWithJson(activity, userType, null, pgsInfo, callback)
        }
    }

    override fun handleLoginSuccessCallback(activity: Activity, userType: UserType, msg: String, result: JSONObject, callback: ResultCallback2<Map<String, String>>) {
        // optString returns an empty string for a missing key, so every key below is always
        // present in the map, though possibly empty.
        val map: MutableMap<String, String> = HashMap()
        val userId = result.optString("UID")
        val timestamp = result.optString("TIMESTAMP")
        val loginAccount = result.optString("LOGIN_ACCOUNT")
        val gameToken = result.optString("GAME_TOKEN")
        val loginToken = result.optString("LOGIN_TOKEN")
        val sid = result.optString("SID")
        val pid = result.optString("PID")
        val needComplete = result.optString("NEED_COMPLETE")
        val remark = result.optString("REMARK")
        val isUpgrade = result.optString("IS_UPGRADE")
        val upgradeName = result.optString("UPGRADE_NAME")
        val isBindPGS = result.optString("IS_BIND_PGS")
        map["USER_TYPE"] = userType.toString()
        map["UID"] = userId
        map["msg"] = msg
        map["TIMESTAMP"] = timestamp
        map["LOGIN_ACCOUNT"] = loginAccount
        map["GAME_TOKEN"] = gameToken
        map["LOGIN_TOKEN"] = loginToken
        map["SID"] = sid
        map["PID"] = pid
        map["NEED_COMPLETE"] = needComplete
        map["REMARK"] = remark
        map["IS_UPGRADE"] = isUpgrade
        map["UPGRADE_NAME"] = upgradeName
        map["IS_BIND_PGS"] = isBindPGS
        // Reports success with status 1, passing the twelve server fields plus USER_TYPE and msg.
        callback.onSuccess(1, map)
    }
}
