package com.lanrato.riversdk.basebind

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.loginbase.LoginTypeUtils

/**
 * The platform side of binding a third-party account to the signed-in user: signs in to the
 * type's platform like a login does (LoginTypeUtils), then hands the platform's answer to the
 * matching bind*Account, which asks the SDK server to bind it. GlobalBindManager builds those
 * requests.
 */
open class BaseBindManager : LoginTypeUtils() {

    open fun bindVkAccount(activity: Activity, accessToken: String?, vkUserId: String?, isAutoLogin: Boolean,
                           resultCallback: ResultCallback2<Map<String, String>>) {
        unsupported(UserType.VK_TYPE, resultCallback)
    }

    open fun bindGoogleAccount(activity: Activity, userId: String?, authCode: String?, idToken: String?, isAutoLogin: Boolean,
                               resultCallback: ResultCallback2<Map<String, String>>) {
        unsupported(UserType.GOOGLE_TYPE, resultCallback)
    }

    open fun bindFacebookAccount(activity: Activity, fbUserId: String?, accessToken: String?, businessToken: String?,
                                 isAutoLogin: Boolean, resultCallback: ResultCallback2<Map<String, String>>) {
        unsupported(UserType.FACEBOOK_TYPE, resultCallback)
    }

    open fun bindTwitterAccount(activity: Activity, userId: String?, userName: String?, authToken: String, authSecret: String,
                                isAutoLogin: Boolean, resultCallback: ResultCallback2<Map<String, String>>) {
        unsupported(UserType.TWITTER_TYPE, resultCallback)
    }

    open fun bindNaverAccount(activity: Activity, accessToken: String?, isAutoLogin: Boolean,
                              resultCallback: ResultCallback2<Map<String, String>>) {
        unsupported(UserType.NAVER_TYPE, resultCallback)
    }

    open fun bindLineAccount(activity: Activity, userId: String?, accessToken: String?, isAutoLogin: Boolean,
                             resultCallback: ResultCallback2<Map<String, String>>) {
        unsupported(UserType.LINE_TYPE, resultCallback)
    }

    open fun bindHuaweiAccount(activity: Activity, ts: String?, playerId: String?, playerLevel: String?, playerSign: String?,
                               isAutoLogin: Boolean, resultCallback: ResultCallback2<Map<String, String>>) {
        unsupported(UserType.HUAWEI_TYPE, resultCallback)
    }

    open fun bindPlayGamesAccount(activity: Activity, gpUserId: String?, authCode: String?, idToken: String?, isAutoLogin: Boolean,
                                  pgsId: String?, serverAuthToken: String?, resultCallback: ResultCallback2<Map<String, String>>) {
        unsupported(UserType.GOOGLE_GAME_TYPE, resultCallback)
    }

    /** Signs in to the type's platform, then asks the server to bind that account. */
    open fun bindOrLogin(activity: Activity, userType: UserType, isAutoLogin: Boolean, extra: Bundle?,
                         callback: ResultCallback2<Map<String, String>>) {
        val platform = if (userType == UserType.GOOGLE_TYPE) PlatformInfo.Platform.GOOGLE_CREDENTIAL else userType.platform
        if (platform == null) {
            unsupported(userType, callback)
            return
        }
        authorize(activity, userType, platform, 0, extra ?: Bundle(), object : LoginTypeUtils.AuthCallback(callback) {
            override fun onSuccess(result: Bundle) {
                requestServerBind(activity, userType, isAutoLogin, result, callback)
            }
        })
    }

    /** As bindOrLogin, for a caller that may have no activity or callback at hand. */
    open fun bindOrLoginPlatform(activity: Activity?, userType: UserType, extraData: Bundle?,
                                 callback: ResultCallback2<Map<String, String>>?) {
        val cb = callback ?: LOG_ONLY
        val act = activity ?: RiverSDKApplicationProxy.getCurrentActivity()
        if (act == null) {
            cb.onFailure(0, "no activity to bind with")
            return
        }
        bindOrLogin(act, userType, false, extraData, cb)
    }

    /** Google sign-in through Credential Manager, then the Google bind. */
    fun startGoogleLogin(activity: Activity, isAutoLogin: Boolean, extra: Bundle, callback: ResultCallback2<Map<String, String>>) {
        authorize(activity, UserType.GOOGLE_TYPE, PlatformInfo.Platform.GOOGLE_CREDENTIAL, 0, extra, object : LoginTypeUtils.AuthCallback(callback) {
            override fun onSuccess(result: Bundle) {
                bindGoogleAccount(activity, result.getString("userId"), result.getString("authCode"),
                    result.getString("idToken"), isAutoLogin, callback)
            }
        })
    }

    fun startGoogleBind(activity: Activity?, extra: Bundle, callback: ResultCallback2<Map<String, String>>?) {
        val cb = callback ?: LOG_ONLY
        val act = activity ?: RiverSDKApplicationProxy.getCurrentActivity()
        if (act == null) {
            cb.onFailure(0, "no activity to bind with")
            return
        }
        startGoogleLogin(act, false, extra, cb)
    }

    /** Clears the platform's session (after the platform refused its token), answer optional. */
    fun resetPlatformLogin(activity: Activity, userType: UserType, callback: ResultCallback2<Map<String, String>>?) {
        clearPlatformSession(activity, userType, callback)
    }

    private fun requestServerBind(activity: Activity, userType: UserType, isAutoLogin: Boolean, r: Bundle,
                                  callback: ResultCallback2<Map<String, String>>) {
        when (userType) {
            UserType.GOOGLE_TYPE, UserType.GOOGLE_CREDENTIAL -> bindGoogleAccount(activity, r.getString("userId"),
                r.getString("authCode"), r.getString("idToken"), isAutoLogin, callback)
            UserType.GOOGLE_GAME_TYPE -> bindPlayGamesAccount(activity, r.getString("userId"), r.getString("authCode"),
                r.getString("idToken"), isAutoLogin, r.getString("pgsId"), r.getString("serverAuthToken"), callback)
            UserType.FACEBOOK_TYPE -> bindFacebookAccount(activity, r.getString("userId"), r.getString("accessToken"),
                r.getString("businessToken"), isAutoLogin, callback)
            UserType.TWITTER_TYPE -> bindTwitterAccount(activity, r.getString("userId"), r.getString("userName"),
                r.getString("token") ?: "", r.getString("secret") ?: "", isAutoLogin, callback)
            UserType.LINE_TYPE -> bindLineAccount(activity, r.getString("userId"), r.getString("accessToken"), isAutoLogin, callback)
            UserType.NAVER_TYPE -> bindNaverAccount(activity, r.getString("accessToken"), isAutoLogin, callback)
            UserType.VK_TYPE -> bindVkAccount(activity, r.getString("accessToken"), r.getString("userId"), isAutoLogin, callback)
            UserType.HUAWEI_TYPE -> bindHuaweiAccount(activity, r.getString("ts"), r.getString("playerId"),
                r.getString("playerLevel"), r.getString("playerSign"), isAutoLogin, callback)
            else -> unsupported(userType, callback)
        }
    }

    private fun unsupported(userType: UserType, callback: ResultCallback2<Map<String, String>>) {
        val message = userType.getName() + " Bind Unsupported!!!"
        LogHelper.e(TAG, message)
        callback.onFailure(0, message)
    }

    companion object {
        private const val TAG = "BaseBindManager"

        private val LOG_ONLY = object : ResultCallback2<Map<String, String>> {
            override fun onSuccess(statusCode: Int, result: Map<String, String>?) {
                LogHelper.d(TAG, "bind answered $statusCode")
            }

            override fun onFailure(statusCode: Int, errorMsg: String?) {
                LogHelper.w(TAG, "bind failed $statusCode $errorMsg")
            }

            override fun onError(statusCode: Int, errorMsg: String?) {
                LogHelper.w(TAG, "bind error $statusCode $errorMsg")
            }
        }
    }
}
