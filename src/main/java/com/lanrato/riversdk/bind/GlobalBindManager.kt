/*
 * Links third-party accounts to the signed-in SDK user, logs out of platforms, and removes
 * platform links, all through one singleton built on BaseBindManager. The public suspend functions
 * wrap callback-based calls with suspendCoroutine and LoginResultCallback, so each one resumes
 * only when its callback reports a result. The routing in bindOrLogin sends Facebook and Twitter
 * to web flows when their loginMode is 2, sends Google to its own path when the stored library
 * flag is "2", and sends everything else to the base class. Each bind…Account override builds a
 * signed Bundle and posts it through postBindRequest, and both the posted and the web results pass
 * through handleServerResponse. On result 1 the bind info is saved through GlobalLoginDao and a
 * status map is built from GlobalUserInformation. Every request reads the user id, login token and
 * server id from UserInformation, and the game codes from SDKInformation, at the moment it is
 * built, so these must already be filled in.
 */
package com.lanrato.riversdk.bind

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.basebind.BaseBindManager
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.domain.DomainUrls
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.globallogin.GlobalLoginDao
import com.lanrato.riversdk.response.ApiResponse
import com.lanrato.riversdk.response.LoginResultCallback
import com.lanrato.riversdk.SignUtils2
import com.lanrato.riversdk.TimeUtils2
import com.lanrato.riversdk.twitterweb.TwitterLoginHandler
import com.lanrato.riversdk.userdata.GlobalUserInformation
import com.lanrato.riversdk.AppsInfo
import com.lanrato.riversdk.weblogin.FacebookWebLogin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

/**
 * GlobalBindManager
 * 全球登录 - 绑定平台 Manager
 *
 * 四大业务模块：
 * 1. Web 绑定（Facebook / Twitter）
 * 2. 平台注销（platformLogout）
 * 3. 平台绑定登录（bindPlatformLogin）
 * 4. 解除平台绑定（unbindPlatform）
 */
object GlobalBindManager : BaseBindManager() {

    private const val TAG = "GlobalBindManager"

    /**
     * Public code compared, as the string "301", with the ERROR_CODE of a failed Play Games bind
     * in handleErrorResponse. When they match, the caller receives this number as the failure code
     * instead of the generic 0.
     */
    const val GOOGLE_GAME_CONFLICT_CODE = 301

    /**
     * One handler lives as long as the object. It starts the Twitter web bind and also receives
     * the forwarded activity result in onActivityResult, so both calls reach the same instance.
     */
    private val deepLinkBinder = TwitterLoginHandler()
    /**
     * Single helper that runs the Facebook web bind; its result lambda hands the server JSON back
     * to handleServerResponse.
     */
    private val webBindHelper = FacebookWebLogin()


    /* ========== Web 绑定（Facebook/Twitter）========== */

    /**
     * Facebook Web 绑定
     */
    private fun bindFacebookViaWeb(activity: Activity, resultCallback: ResultCallback2<Map<String, String>>) {
        // The web result goes through handleServerResponse just like a posted bind, so saving, the
        // success map and the Twitter and Play Games error handling are the same for web and
        // native binds.
        webBindHelper.bindWeb(
            activity,
            "riversdkproxy",
            HostDRManager.getInstance().buildUrl(1, DomainUrls.WEB_FACEBOOK_BIND_PATH),
            buildWebBindParams()
        ) {
            handleServerResponse(activity, it, UserType.FACEBOOK_TYPE, resultCallback)
        }
    }

    /**
     * Twitter Web 绑定（DeepLink 回调）
     */
    private fun bindTwitterViaDeepLink(activity: Activity, resultCallback: ResultCallback2<Map<String, String>>) {
        // The deep link string is read from dataBundle under "RiverSDK.DeepLink" and passed to the
        // handler together with the bind URL from HostDRManager and the signed web parameters.
        val deepLink = SDKInformation.getInstance().dataBundle.getStringData("RiverSDK.DeepLink")
        deepLinkBinder.bindWeb(activity, deepLink, HostDRManager.getInstance().buildUrl(1, DomainUrls.WEB_TWITTER_BIND_PATH), buildWebBindParams()) {
            handleServerResponse(activity, it, UserType.TWITTER_TYPE, resultCallback)
        }
    }

    /* ========== 业务方法 ========== */

    /**
     * 平台注销
     */
    suspend fun platformLogout(context: Context, userType: UserType): ApiResponse {
        // The coroutine stays suspended until LoginResultCallback resumes it from logoutPlatform's
        // callback. If that callback never fires, the caller waits indefinitely; a second resume
        // of the same continuation would throw.
        return suspendCoroutine { continuation ->
            LogHelper.d(TAG, "platformLogout context=$context userType=$userType", )
            logoutPlatform(context, userType, LoginResultCallback(continuation))
        }
    }

    /**
     * 平台注销成功后重新绑定登录
     */
    suspend fun loginAndCheckBind(activity: Activity, userType: UserType): ApiResponse {
        // Logout must succeed before the bind login starts; any failed logout result is returned
        // to the caller unchanged and no bind is attempted.
        val logoutResult = platformLogout(activity, userType)
        if (!logoutResult.isSuccess()) return logoutResult
        return bindPlatformLogin(activity, userType) ?: logoutResult
    }

    /**
     * 平台注销成功后解除绑定
     */
    suspend fun unbindPlatform(activity: Activity, userType: UserType): ApiResponse {
        // Same order as loginAndCheckBind: a failed logout is returned as is, and no unbind
        // request is posted.
        val logoutResult = platformLogout(activity, userType)
        // Logout comes first. startPlatformUnbind then posts to the platform's unbind URL.
        if (!logoutResult.isSuccess()) return logoutResult
        return startPlatformUnbind(activity, userType) ?: logoutResult
    }

    /**
     * 请求解除平台绑定
     */
    private suspend fun startPlatformUnbind(
        activity: Activity,
        userType: UserType
    ): ApiResponse {
        // Only the seven listed types have an unbind URL. Any other type, GOOGLE_GAME_TYPE for
        // example, resumes at once with code 0 and the message "<name> Unbind Unsupported!!!", and
        // no request is sent.
        return suspendCoroutine { continuation ->
            var url = ""
            when (userType) {
                UserType.FACEBOOK_TYPE -> url = DomainUrls.facebookUnbindUrl
                UserType.TWITTER_TYPE -> url = DomainUrls.twitterUnbindUrl
                UserType.GOOGLE_TYPE -> url = DomainUrls.googleUnbindUrl
                UserType.LINE_TYPE -> url = DomainUrls.lineUnbindUrl
                UserType.NAVER_TYPE -> url = DomainUrls.naverUnbindUrl
                UserType.HUAWEI_TYPE -> url = DomainUrls.huaweiUnbindUrl
                UserType.VK_TYPE -> url = DomainUrls.vkUnbindUrl
                else -> {
                    // Returning right after resume is required: otherwise requestUnbind would
                    // still run with an empty url, and its callback would resume the same
                    // continuation a second time.
                    continuation.resume(ApiResponse(0, userType.getName() + " Unbind Unsupported!!!"))
                    return@suspendCoroutine
                }
            }
            // Unbind replies go through handleContextResponse, not handleServerResponse, so every
            // unbind failure reaches the caller as code 0, with no Twitter retry and no conflict
            // code.
            requestUnbind(
                activity,
                url,
                userType,
                LoginResultCallback(continuation)
            )
        }
    }

    /**
     * 绑定平台登录
     */
    suspend fun bindPlatformLogin(activity: Activity, userType: UserType): ApiResponse {
        // Always passes isAutoLogin false and a new empty Bundle. The Google branch of bindOrLogin
        // therefore writes its library flag into this fresh bundle rather than creating one.
        return suspendCoroutine { continuation ->
            bindOrLogin(activity, userType, false, Bundle(), LoginResultCallback(continuation))
        }
    }

    /**
     * 绑定或登录
     */
    override fun bindOrLogin(activity: Activity, userType: UserType, isAutoLogin: Boolean, extra: Bundle?, callback: ResultCallback2<Map<String, String>>) {
        // Facebook, Twitter and Google may leave the base class flow depending on configuration;
        // every other type goes straight to super.
        when (userType) {
            UserType.FACEBOOK_TYPE -> {
                // A loginMode of 2 selects the web bind; any other value keeps the base class's
                // SDK flow.
                if (SDKInformation.getInstance().getFacebookConfig(activity).loginMode == 2) {
                    bindFacebookViaWeb(activity, callback)
                } else {
                    super.bindOrLogin(activity, userType, isAutoLogin, extra, callback)
                }
            }

            UserType.TWITTER_TYPE -> {
                if (SDKInformation.getInstance().getTwitterConfig(activity).loginMode == 2) {
                    bindTwitterViaDeepLink(activity, callback)
                } else {
                    super.bindOrLogin(activity, userType, isAutoLogin, extra, callback)
                }
            }

            UserType.GOOGLE_TYPE -> {
                // The library value loaded from settings is stored back into GlobalUserInformation
                // before branching. bindOrLoginPlatform later reads it with getGoogleLoginLib, so
                // a Google bind there sees whatever this branch stored last.
                val infor = GlobalUserInformation
                val googleLoginLib = infor.loadSettings(activity).googleLoginLib
                infor.setGoogleLoginLib(googleLoginLib)
                if ("2" == googleLoginLib) {
                    // A Bundle supplied by the caller is written into directly, so the caller's
                    // own extra gains GOOGLE_LOGIN_LIB; a null extra gets a new one-entry bundle.
                    val params = extra ?: Bundle(1)
                    params.putString("GOOGLE_LOGIN_LIB", "2")
                    // Only library value "2" takes startGoogleLogin; any other value, including
                    // empty, falls back to the base implementation.
                    startGoogleLogin(activity, isAutoLogin, params, callback)
                } else {
                    super.bindOrLogin(activity, userType, isAutoLogin, extra, callback)
                }
            }
            else -> {
                super.bindOrLogin(activity, userType, isAutoLogin, extra, callback)
            }
        }
    }

    /* ========== 第三方账号绑定请求（重写父类）========== */

    override fun bindVkAccount(activity: Activity, accessToken: String?, vkUserId: String?, isAutoLogin: Boolean, resultCallback: ResultCallback2<Map<String, String>>) {
        // The sign is built from vkUserId, userId, loginToken, gamecode, timestamp and secretKey
        // in that order. The server has to build the same string, so reordering or adding fields
        // breaks verification. A null vkUserId enters the string as the text "null", while the
        // Bundle stores a real null.
        LogHelper.i(TAG, "requestServerForVKBind vkUserId=$vkUserId")
        UserInformation.getInstance().setThirdPlatform("vk")
        val gameId = SDKInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID")
        val gamecode = SDKInformation.getInstance().getConfigDataMap().getStringData("GAMECODE")
        val gameServerId = UserInformation.getInstance().serverId
        // The timestamp is read once and used both in the signature and in the timeStamp
        // parameter, so the two always match.
        val timestamp = TimeUtils2.getTimeStamp()
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val userId = UserInformation.getInstance().getUserId()
        val loginToken = UserInformation.getInstance().getLoginToken()
        val signSource: String = vkUserId + userId + loginToken + gamecode + timestamp + secretKey
        val sign: String = SignUtils2.sign(signSource)
        val params = Bundle()
        params.putString("timeStamp", timestamp)
        params.putString("uid", userId)
        params.putString("loginToken", loginToken)
        params.putString("accessToken", accessToken)
        params.putString("sign", sign)
        // Every bind request in this object sends type "1" except the Huawei one.
        params.putString("type", "1")
        params.putString("gameServerId", gameServerId)
        params.putString("gameId", gameId)
        params.putString("gameCode", gamecode)
        params.putString("vkUid", vkUserId)
        postBindRequest(activity, DomainUrls.vkBindUrl, UserType.VK_TYPE, params, resultCallback)
    }

    /**
     * For Facebook or Twitter in loginMode 2, this reports success at once with code 1 and an
     * empty map and sends nothing. With a null callback that success is dropped silently.
     */
    override fun bindOrLoginPlatform(activity: Activity?, userType: UserType, extraData: Bundle?, callback: ResultCallback2<Map<String, String>>?) {
        if (userType == UserType.FACEBOOK_TYPE) {
            if (SDKInformation.getInstance().getFacebookConfig(activity).loginMode == 2) {
                callback?.onSuccess(1, mutableMapOf<String, String>())
            } else {
                super.bindOrLoginPlatform(activity, userType, extraData, callback)
            }
        } else if (userType == UserType.TWITTER_TYPE) {
            if (SDKInformation.getInstance().getTwitterConfig(activity).loginMode == 2) {
                callback?.onSuccess(1, mutableMapOf<String, String>())
            } else {
                super.bindOrLoginPlatform(activity, userType, extraData, callback)
            }
        } else if (userType == UserType.GOOGLE_TYPE) {
            // Reads the library value that the Google branch of bindOrLogin stored. Google always
            // goes to startGoogleBind here, whatever that value is.
            val googleLoginLib = GlobalUserInformation.getGoogleLoginLib()
            // As in bindOrLogin, a non-null extraData is changed in place; a null one gets a new
            // one-entry bundle.
            val params = extraData ?: Bundle(1)
            params.putString("GOOGLE_LOGIN_LIB", googleLoginLib)
            startGoogleBind(activity, params, callback)
        } else {
            super.bindOrLoginPlatform(activity, userType, extraData, callback)
        }
    }

    /**
     * Signature order: authCode, idToken, SDK user id, loginToken, gamecode, timestamp, secretKey.
     * The userId argument is only logged; the uid sent is the SDK user id from UserInformation.
     * The initial capacity of 10 equals the ten entries put.
     */
    override fun bindGoogleAccount(activity: Activity, userId: String?, authCode: String?, idToken: String?, isAutoLogin: Boolean, resultCallback: ResultCallback2<Map<String, String>>) {
        LogHelper.d(TAG, "requestServerGoogleBind userId=$userId")
        UserInformation.getInstance().thirdPlatform = "google"
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gameServerId = UserInformation.getInstance().serverId
        val timestamp = TimeUtils2.getTimeStamp()
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val gamecode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val mUserId = UserInformation.getInstance().getUserId()
        val loginToken = UserInformation.getInstance().getLoginToken()
        val signSource: String = authCode + idToken + mUserId + loginToken + gamecode + timestamp + secretKey
        val sign: String = SignUtils2.sign(signSource)
        val params = Bundle(10)
        params.putString("timeStamp", timestamp)
        params.putString("idToken", idToken)
        params.putString("code", authCode)
        params.putString("uid", mUserId)
        params.putString("loginToken", loginToken)
        params.putString("sign", sign)
        params.putString("type", "1")
        params.putString("gameServerId", gameServerId)
        params.putString("gameId", gameId)
        params.putString("gameCode", gamecode)
        postBindRequest(activity, DomainUrls.googleBindUrl,UserType.GOOGLE_TYPE, params, resultCallback)
    }

    /**
     * FACEBOOK_APP_ID is read from configDataMap and used twice, first in the signature and then
     * as appId. Signature order: appId, businessToken, accessToken, SDK user id, loginToken,
     * gameCode, timestamp, secretKey.
     */
    override fun bindFacebookAccount(activity: Activity, fbUserId: String?, accessToken: String?, businessToken: String?, isAutoLogin: Boolean, resultCallback: ResultCallback2<Map<String, String>>) {
        LogHelper.i(TAG, "requestServerFacebookBind fbUserId=$fbUserId")
        UserInformation.getInstance().thirdPlatform = "fb"
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameServerId = UserInformation.getInstance().serverId
        val timestamp = TimeUtils2.getTimeStamp()
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val facebookAppId = SDKInformation.getInstance().configDataMap.getStringData("FACEBOOK_APP_ID")
        val userId = UserInformation.getInstance().getUserId()
        val loginToken = UserInformation.getInstance().getLoginToken()
        val signSource: String = facebookAppId + businessToken + accessToken + userId + loginToken + gameCode + timestamp + secretKey
        val sign: String = SignUtils2.sign(signSource)
        val params = Bundle(12)
        params.putString("timeStamp", timestamp)
        params.putString("accessToken", accessToken)
        params.putString("businessToken", businessToken)
        params.putString("appId", facebookAppId)
        params.putString("loginToken", loginToken)
        params.putString("uid", userId)
        params.putString("sign", sign)
        params.putString("type", "1")
        params.putString("gameServerId", gameServerId)
        params.putString("gameId", gameId)
        params.putString("gameCode", gameCode)
        postBindRequest(activity, DomainUrls.facebookBindUrl, UserType.FACEBOOK_TYPE, params, resultCallback)
    }

    /**
     * The local val userId shadows the userId parameter. The Twitter id is therefore only logged,
     * and both the signature and uid use the SDK user id. Signature order: authToken, authSecret,
     * SDK user id, loginToken, gameCode, timestamp, secretKey.
     */
    override fun bindTwitterAccount(activity: Activity, userId: String?, userName: String?, authToken: String, authSecret: String, isAutoLogin: Boolean, resultCallback: ResultCallback2<Map<String, String>>) {
        LogHelper.i(TAG, "requestServerTwitterBind userId=$userId userName=$userName")
        UserInformation.getInstance().setThirdPlatform("tw")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameServerId = UserInformation.getInstance().serverId
        val timestamp = TimeUtils2.getTimeStamp()
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val userId = UserInformation.getInstance().getUserId()
        val loginToken = UserInformation.getInstance().getLoginToken()
        val signSource: String = authToken + authSecret + userId + loginToken + gameCode + timestamp + secretKey
        val sign = SignUtils2.sign(signSource)
        val params = Bundle(12)
        params.putString("timeStamp", timestamp)
        params.putString("uid", userId)
        params.putString("loginToken", loginToken)
        params.putString("authToken", authToken)
        params.putString("authSecret", authSecret)
        params.putString("sign", sign)
        params.putString("type", "1")
        params.putString("gameServerId", gameServerId)
        params.putString("gameId", gameId)
        params.putString("gameCode", gameCode)
        postBindRequest(activity, DomainUrls.twitterBindUrl, UserType.TWITTER_TYPE, params, resultCallback)
    }

    /**
     * The signature uses accessToken followed by the SDK user fields. A null accessToken enters
     * the signed string as "null" but is put into the Bundle as null.
     */
    override fun bindNaverAccount(activity: Activity, accessToken: String?, isAutoLogin: Boolean, resultCallback: ResultCallback2<Map<String, String>>) {
        LogHelper.i(TAG, "requestSesrverForNaver")
        UserInformation.getInstance().setThirdPlatform("naver")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gamecode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameServerId = UserInformation.getInstance().serverId
        val timestamp = TimeUtils2.getTimeStamp()
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val userId = UserInformation.getInstance().getUserId()
        val loginToken = UserInformation.getInstance().getLoginToken()
        val signSource: String = accessToken + userId + loginToken + gamecode + timestamp + secretKey
        val sign: String = SignUtils2.sign(signSource)
        val params = Bundle(12)
        params.putString("timeStamp", timestamp)
        params.putString("uid", userId)
        params.putString("loginToken", loginToken)
        params.putString("accessToken", accessToken)
        params.putString("sign", sign)
        params.putString("type", "1")
        params.putString("gameServerId", gameServerId)
        params.putString("gameId", gameId)
        params.putString("gameCode", gamecode)
        postBindRequest(activity, DomainUrls.naverBindUrl, UserType.NAVER_TYPE, params, resultCallback)
    }

    /**
     * As in the Twitter bind, the userId argument is only logged; mUserId from UserInformation is
     * the value signed and sent as uid.
     */
    override fun bindLineAccount(activity: Activity, userId: String?, accessToken: String?, isAutoLogin: Boolean, resultCallback: ResultCallback2<Map<String, String>>) {
        LogHelper.i(TAG, "requestServerForLine userId=$userId")
        UserInformation.getInstance().setThirdPlatform("line")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameServerId = UserInformation.getInstance().serverId
        val timestamp = TimeUtils2.getTimeStamp()
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val mUserId = UserInformation.getInstance().getUserId()
        val loginToken = UserInformation.getInstance().getLoginToken()
        val signSource: String = accessToken + mUserId + loginToken + gameCode + timestamp + secretKey
        val sign = SignUtils2.sign(signSource)
        val params = Bundle(10)
        params.putString("timeStamp", timestamp)
        params.putString("uid", mUserId)
        params.putString("loginToken", loginToken)
        params.putString("accessToken", accessToken)
        params.putString("sign", sign)
        params.putString("type", "1")
        params.putString("gameServerId", gameServerId)
        params.putString("gameId", gameId)
        params.putString("gameCode", gameCode)
        postBindRequest(activity, DomainUrls.lineBindUrl, UserType.LINE_TYPE, params, resultCallback)
    }

    /**
     * The appId is read from dataBundle under "com.huawei.hms.client.appid", not from
     * configDataMap. It starts the signature, followed by ts, playerId, playerLevel, playerSign
     * and the SDK user fields. Unlike the other binds, this request has no type and no
     * gameServerId.
     */
    override fun bindHuaweiAccount(activity: Activity, ts: String?, playerId: String?, playerLevel: String?, playerSign: String?, isAutoLogin: Boolean, resultCallback: ResultCallback2<Map<String, String>>) {
        LogHelper.i(TAG, "requestServerForHuawei ts=$ts playerId=$playerId playerLevel=$playerLevel")
        UserInformation.getInstance().thirdPlatform = "huawei"
        val timestamp = TimeUtils2.getTimeStamp()
        val gamecode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val userId = UserInformation.getInstance().getUserId()
        val loginToken = UserInformation.getInstance().getLoginToken()
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val appId = SDKInformation.getInstance().dataBundle.getStringData("com.huawei.hms.client.appid")
        val signSource: String = appId + ts + playerId + playerLevel + playerSign + userId + loginToken + gamecode + timestamp + secretKey
        val sign: String = SignUtils2.sign(signSource)
        val params = Bundle(16)
        params.putString("appId", appId)
        params.putString("ts", ts)
        params.putString("playerId", playerId)
        params.putString("playerLevel", playerLevel)
        params.putString("playerSign", playerSign)
        params.putString("uid", userId)
        params.putString("loginToken", loginToken)
        params.putString("timeStamp", timestamp)
        params.putString("gameCode", gamecode)
        params.putString("gameId", gameId)
        params.putString("sign", sign)
        postBindRequest(activity, DomainUrls.huaweiBindUrl, UserType.HUAWEI_TYPE, params, resultCallback)
    }

    /**
     * Only pgsId and the SDK fields are signed. serverAuthToken is sent without being signed, and
     * gpUserId, authCode and idToken are neither signed nor sent.
     */
    override fun bindPlayGamesAccount(activity: Activity, gpUserId: String?, authCode: String?, idToken: String?, isAutoLogin: Boolean, pgsId: String?, serverAuthToken: String?, resultCallback: ResultCallback2<Map<String, String>>) {
        LogHelper.d(TAG, "requestServer Bind play Games")
        UserInformation.getInstance().setThirdPlatform("google_game")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gameServerId = UserInformation.getInstance().serverId
        val timestamp = TimeUtils2.getTimeStamp()
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val userId = UserInformation.getInstance().getUserId()
        val loginToken = UserInformation.getInstance().getLoginToken()
        val signSource = pgsId + userId + loginToken + gameCode + timestamp + secretKey
        val sign = SignUtils2.sign(signSource)
        val params = Bundle()
        params.putString("timeStamp", timestamp)
        params.putString("uid", userId)
        params.putString("loginToken", loginToken)
        params.putString("sign", sign)
        params.putString("type", "1")
        params.putString("gameServerId", gameServerId)
        params.putString("gameId", gameId)
        params.putString("gameCode", gameCode)
        params.putString("pgsId", pgsId)
        params.putString("serverAuthToken", serverAuthToken)
        // Posting as GOOGLE_GAME_TYPE is what lets handleErrorResponse report
        // GOOGLE_GAME_CONFLICT_CODE for this bind.
        postBindRequest(activity,DomainUrls.playGamesBindUrl, UserType.GOOGLE_GAME_TYPE, params, resultCallback)
    }

    /* ========== 请求服务器 ========== */

    private fun requestUnbind(
        activity: Activity,
        url: String,
        userType: UserType,
        checkCallback: ResultCallback2<Map<String, String>>
    ) {
        // The signature covers userId, loginToken, gamecode, timestamp and secretKey, in the same
        // order as buildWebBindParams. Seven entries go into a bundle sized for 8.
        LogHelper.i(TAG, "requestServerUnbind")
        val gameId = SDKInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID")
        val gamecode = SDKInformation.getInstance().getConfigDataMap().getStringData("GAMECODE")
        val gameServerId = UserInformation.getInstance().serverId
        val timestamp = TimeUtils2.getTimeStamp()
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val userId = UserInformation.getInstance().getUserId()
        val loginToken = UserInformation.getInstance().getLoginToken()
        val signSource = userId + loginToken + gamecode + timestamp + secretKey
        val sign = SignUtils2.sign(signSource)
        val params = Bundle(8)
        params.putString("timeStamp", timestamp)
        params.putString("uid", userId)
        params.putString("sign", sign)
        params.putString("loginToken", loginToken)
        params.putString("gameServerId", gameServerId)
        params.putString("gameId", gameId)
        params.putString("gameCode", gamecode)
        // The coroutine runs in GlobalScope on the main thread, so it is not cancelled with the
        // activity, and the callback runs on the main thread. Only a CoroutineNetException is
        // turned into onError with code 10001.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val res = CoroutineNetRequestUtils.postRequestServer(activity, url, RequestEntity.obtain(params))
                handleContextResponse(activity, (res as JSONObject), userType, checkCallback)
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                checkCallback.onError(10001, e.message)
            }
        }

    }

    /**
     * 发送绑定请求（协程）
     */
    private fun postBindRequest(
        activity: Activity,
        url: String,
        userType: UserType,
        params: Bundle, // 请求参数
        checkCallback: ResultCallback2<Map<String, String>> // 回调
    ) {
        // Same launch and error mapping as requestUnbind, but the reply goes to
        // handleServerResponse so the Twitter and Play Games error rules apply.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val res = CoroutineNetRequestUtils.postRequestServer(activity, url, RequestEntity.obtain(params))
                handleServerResponse(activity, (res as JSONObject), userType, checkCallback)

            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                checkCallback.onError(10001, e.message)
            }
        }
    }

    /**
     * 处理服务器响应
     */
    private fun handleServerResponse(
        activity: Activity,
        res: JSONObject,
        userType: UserType,
        checkCallback: ResultCallback2<Map<String, String>>,
    ) {
        // optString returns "" for a missing msg, and optInt returns 0 for a missing result, so a
        // reply without result counts as a failure. data may be null and is passed on as is.
        val msg = res.optString("msg")
        val data = res.optJSONObject("data")
        if (res.optInt("result") == 1) {
            // 绑定成功，保存信息
            GlobalLoginDao.saveThirdPartyBindInfo(activity, userType, data)
            // Saving happens before the map is built, and the map reads its bind flags and names
            // from GlobalUserInformation at that moment.
            checkCallback.onSuccess(1, buildResultMap(userType, msg, data))
        } else {
            // 处理错误情况
            handleErrorResponse(activity, userType, msg, data, checkCallback)
        }
    }

    /**
     * 处理错误响应
     */
    private fun handleErrorResponse(
        activity: Activity,
        userType: UserType,
        msg: String,
        data: JSONObject?,
        checkCallback: ResultCallback2<Map<String, String>>,
    ) {
        // errorCode becomes "" when data is null or has no ERROR_CODE, so such replies always take
        // the generic failure path.
        val errorCode = data?.optString("ERROR_CODE") ?: ""
        when (userType) {
            // Twitter errors are handled separately, and handleTwitterError reads ERROR_CODE from
            // data again itself.
            UserType.TWITTER_TYPE -> {
                handleTwitterError(activity, data, msg, checkCallback)
            }

            UserType.GOOGLE_GAME_TYPE -> {
                when (errorCode) {
                    // The constant is compared as text. For example, ERROR_CODE "301" gives
                    // onFailure(301, msg), while "300" gives onFailure(0, msg).
                    GOOGLE_GAME_CONFLICT_CODE.toString() -> {
                        checkCallback.onFailure(GOOGLE_GAME_CONFLICT_CODE, msg)
                    }

                    else -> {
                        checkCallback.onFailure(0, msg)
                    }
                }
            }

            else -> {
                checkCallback.onFailure(0, msg)
            }
        }
    }


    /**
     * 处理 Twitter 特殊错误情况
     */
    private fun handleTwitterError(
        activity: Activity,
        data: JSONObject?,
        msg: String,
        checkCallback: ResultCallback2<Map<String, String>>
    ) {
        // Only an ERROR_CODE of "89" triggers the retry; any other code, or a null data, fails
        // with code 0 and the server message.
        if (data != null) {
            if ("89" == data.optString("ERROR_CODE")) {
                // ERROR_CODE 为 89 时重新进行 Twitter 绑定登录
                resetPlatformLogin(activity, UserType.TWITTER_TYPE, null)
                // The platform login is reset before a new bindPlatformLogin starts on the main
                // thread. Whatever that second attempt returns, success or failure, is delivered
                // to the original callback.
                GlobalScope.launch(Dispatchers.Main) {
                    val result = bindPlatformLogin(activity, UserType.TWITTER_TYPE)
                    if (result.isSuccess())
                        // On success the retried result's own code and data are passed on, not the
                        // fixed code 1 and map used by handleServerResponse.
                        checkCallback.onSuccess(result.getCode(), result.getData())
                    else
                        checkCallback.onFailure(result.getCode(), result.getMessage())
                }
            } else {
                checkCallback.onFailure(0, msg)
            }
        } else {
            checkCallback.onFailure(0, msg)
        }
    }


    /**
     * 处理上下文响应
     */
    private fun handleContextResponse(
        context: Context,
        res: JSONObject,
        userType: UserType,
        checkCallback: ResultCallback2<Map<String, String>>,
    ) {
        // Used only for unbind replies. data is read and saved only on result 1, and every failure
        // is reported as code 0 with msg.
        val msg = res.optString("msg")
        if (res.optInt("result") == 1) {
            val data = res.optJSONObject("data")
            GlobalLoginDao.saveThirdPartyBindInfo(context, userType, data)
            checkCallback.onSuccess(1, buildResultMap(userType, msg, data))
        } else {
            checkCallback.onFailure(0, msg)
        }
    }

    /**
     * 构建结果 Map
     */
    private fun buildResultMap(userType: UserType, msg: String, data: JSONObject?): Map<String, String> {
        // Only msg and userType come from the arguments; every other entry is a snapshot of global
        // state. The map therefore shows the bind status of all platforms after any single bind or
        // unbind, 24 entries in all. The data argument is not read.
        val map = HashMap<String, String>(32)
        map.put("msg", msg)
        map.put("IS_BIND_GP", GlobalUserInformation.getBindGooglePlay())
        map.put("GP_NAME", GlobalUserInformation.getGpName())
        map.put("IS_BIND_FB", GlobalUserInformation.getBindFacebook())
        map.put("FB_NAME", GlobalUserInformation.getFbName())
        map.put("IS_BIND_TW", GlobalUserInformation.getBindTwitter())
        map.put("TW_NAME", GlobalUserInformation.getTwName())
        map.put("IS_BIND_LINE", GlobalUserInformation.getBindLine())
        map.put("LINE_NAME", GlobalUserInformation.getLineName())
        map.put("IS_BIND_NAVER", GlobalUserInformation.getBindNaver())
        map.put("NAVER_NAME", GlobalUserInformation.getNaverName())
        map.put("IS_BIND_HW", GlobalUserInformation.getBindHuawei())
        map.put("HUAWEI_NAME", GlobalUserInformation.getHuaweiName())
        map.put("IS_BIND_VK", GlobalUserInformation.getBindVK())
        map.put("IS_BIND_PGS", GlobalUserInformation.getBindPGS())
        map.put("VK_NAME", GlobalUserInformation.getVkName())
        map.put("IS_BIND_THIRD", GlobalUserInformation.getBindThird())
        map.put("userType", userType.toString())
        map.put("userId", UserInformation.getInstance().getUserId())
        map.put("device", SDKInformation.getInstance().getDeviceModel())
        map.put("gameCode", SDKInformation.getInstance().configDataMap.getStringData("GAMECODE"))
        map.put("channelId", SDKInformation.getInstance().dataBundle.getStringData("RiverSDK.PublishPlatform"))
        map.put("uniqueId", SDKInformation.getInstance().getAppId())
        map.put("afid", AppsInfo.getInstance().getAfid())
        return map
    }

    /* ========== 构建参数 ========== */

    /**
     * 构建 Web 绑定参数
     */
    private fun buildWebBindParams(): Bundle {
        // Builds the parameters for both web binds: six entries signed like the unbind request
        // (userId, loginToken, gamecode, timestamp, secretKey), with no type and no gameServerId.
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val gamecode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val timestamp = TimeUtils2.getTimeStamp()
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        val userId = UserInformation.getInstance().getUserId()
        val loginToken = UserInformation.getInstance().getLoginToken()
        val signSource: String = userId + loginToken + gamecode + timestamp + secretKey
        val sign = SignUtils2.sign(signSource)
        LogHelper.i("baseWebLogin", "getWebBindParams sign = $sign")
        val b = Bundle(8)
        b.putString("timeStamp", timestamp)
        b.putString("loginToken", loginToken)
        b.putString("uid", userId)
        b.putString("sign", sign)
        b.putString("gameId", gameId)
        b.putString("gameCode", gamecode)
        return b
    }

    /* ========== Activity 结果回调 ========== */

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        // The base class handles every result first; only request code 14139 is also passed to the
        // Twitter handler.
        super.onActivityResult(activity, requestCode, resultCode, data)
        if (requestCode == 14139) {
            deepLinkBinder.onActivityResult(activity, requestCode, resultCode, data)
        }
    }
}
