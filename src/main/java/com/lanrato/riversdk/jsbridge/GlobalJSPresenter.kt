/*
 * Implements the native side of the H5 JavaScript bridge. Each public method takes the page's JSON
 * argument string, parses it with org.json, reads fields by the companion-object keys, and then
 * either calls an SDK manager directly or answers the page through JsCallback.onFinished under the
 * page-supplied callback name. The switch, bind and unbind flows do their account work in a
 * GlobalScope coroutine on the main dispatcher. They reply with the JSON built by
 * buildPlatBindInfoWithPopStatus and, on success, notify the game through callbacks registered in
 * SDKCallbackInstance. The reply reads GlobalUserInformation, UserInformation and GlobalLoginDao
 * at the moment it is built, so it reflects whatever those singletons hold then.
 */
package com.lanrato.riversdk.jsbridge

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.facebook.AccessToken
import com.lanrato.riversdk.globalutils.ResourceAdapters
import com.lanrato.riversdk.bind.AccountManager
import com.lanrato.riversdk.bind.GlobalBindManager
import com.lanrato.riversdk.captcha.CaptchaManager
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.consent.ConsentTracker
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.callback.SDKCallbackInstance.SDKCallbackType
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.firebase.model.DetectResultInfo
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager
import com.lanrato.riversdk.core.monitor.constants.CallLoginType
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.diagnosis.DiagnosisHelperManager
import com.lanrato.riversdk.global.login.model.BindInfo
import com.lanrato.riversdk.global.login.model.JsUserInfo
import com.lanrato.riversdk.global.login.model.PlatBindInfo
import com.lanrato.riversdk.global.webview.model.JSParams
import com.lanrato.riversdk.globallogin.GlobalLoginDao
import com.lanrato.riversdk.jsmethod.JsMethodBase
import com.lanrato.riversdk.jsmethod.JsMethodBase.JsCallback
import com.lanrato.riversdk.logintype.LoginTypeChecker
import com.lanrato.riversdk.popup.PopupWindowManager
import com.lanrato.riversdk.push.NotificationPermissionManager
import com.lanrato.riversdk.share.ShareManager
import com.lanrato.riversdk.userdata.CaptchaResult
import com.lanrato.riversdk.userdata.GlobalUserInformation
import com.lanrato.riversdk.GsonProvider
import com.lanrato.riversdk.StringUtils
import com.lanrato.riversdk.TimeUtils2
import com.lanrato.riversdk.videocache.VideoCacheManager
import com.lanrato.riversdk.stats.VideoConfigManager
import com.lanrato.riversdk.videoconfig.VideoCompressConfig
import com.lanrato.riversdk.web2.WebLauncher

import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * global sdk H5 JS方法实现
 */
class GlobalJSPresenter : JsMethodBase() {
    /**
     * Tag used for error, info and result logs; the entry trace lines pass the same text as a
     * literal instead.
     */
    private val logTag = "GlobalJSPresenter"

    /**
     * 启动页，请求初始化接口
     *
     * @param activity
     * @param jsonParams 格式为`{"callback":"回调函数"}`
     * @param callback   上一个页面H5的回调
     */
    fun initPageInfo(activity: Activity, jsonParams: String?, callback: JsCallback) {
        // The page's callback name is only known after parsing, so a malformed argument string
        // ends the call here without any reply to the page.
        LogHelper.d("GlobalJSPresenter", "initPageInfo activity=$activity jsonParams=$jsonParams callback=$callback")
        val json: JSONObject
        try {
            json = JSONObject(jsonParams)
        } catch (exception: Exception) {
            exception.printStackTrace()
            LogHelper.e(logTag, "initPageInfo Exception = $exception")
            return
        }

        // optString returns an empty string when the key is absent, so the reply is then delivered
        // under an empty callback name rather than failing.
        val callbackTag = json.optString(CALLBACK_KEY)
        val authInfo = ResourceUtils.getString(activity.applicationContext, "g1_sdk_init_success")
        //回调参数
        val jsParams = buildPlatBindInfo(activity.applicationContext, 1, authInfo)
        LogHelper.d(logTag, "initPageInfo callback js params = $jsParams")
        callback.onFinished(callbackTag, jsParams)
    }

    /**
     * 弹窗页，请求初始化接口
     *
     * @param activity
     * @param jsonParams 格式为`{"callback":"回调函数"}`
     * @param callback   上一个页面H5的回调
     */
    @Deprecated("已废弃，转移到GlobalSDKPopupJSMethod")
    fun initPopupInfo(activity: Activity, jsonParams: String?, callback: JsCallback) {
        LogHelper.d("GlobalJSPresenter", "initPopupInfo activity=$activity jsonParams=$jsonParams callback=$callback")
        val json: JSONObject
        try {
            json = JSONObject(jsonParams)
        } catch (exception: Exception) {
            exception.printStackTrace()
            LogHelper.e(logTag, "initPopupInfo Exception = $exception")
            return
        }
        // A missing callback key yields an empty tag, exactly as in initPageInfo.
        val callbackTag = json.optString(CALLBACK_KEY)

        //callback回调参数，以js回调的格式直接回调
        val jsParams = PopupWindowManager.getPopupInfo()
        // The popup info string is forwarded unchanged as the reply body, with no wrapping by
        // buildPlatBindInfo.
        LogHelper.d(logTag, "initPopupInfo callback js params = $jsParams")
        callback.onFinished(callbackTag, jsParams)
    }

    /**
     * 同步平台账号绑定信息
     *
     * @param activity
     * @param jsonParams 格式为`{"type":"email或phone","data":{"IS_BIND_EMAIL":"","IS_BIND_PHONE":""},"msg":""}`
     */
    fun syncPlatformIDBindInfo(activity: Activity?, jsonParams: String) {
        LogHelper.d("GlobalJSPresenter", "syncPlatformIDBindInfo activity=$activity jsonParams=$jsonParams")
        try {
            val json = JSONObject(jsonParams)
            val type = json.optString(TYPE_KEY)
            // Only the literal type values "email" and "phone" are handled; any other type,
            // including a missing one, is ignored without logging.
            if (EMAIL_KEY == type || PHONE_KEY == type) {
                val data = json.optJSONObject("data")
                // A missing "data" object makes both flags null, and those nulls are still written
                // to memory and storage below.
                val isBindEmail = data?.optString(IS_BIND_EMAIL_KEY)
                val isBindPhone = data?.optString(IS_BIND_PHONE_KEY)
                val userType =
                    if (EMAIL_KEY == type) UserType.EMAIL_TYPE else UserType.PHONE_TYPE

                // Both the email and the phone flags are written whatever the type was; for
                // example, a message with type "email" and no IS_BIND_PHONE field overwrites the
                // phone status with an empty string.
                GlobalUserInformation.setBindEmail(isBindEmail)
                GlobalLoginDao.setEmailBindStatus(activity, isBindEmail)
                GlobalUserInformation.setBindPhone(isBindPhone)
                GlobalLoginDao.setPhoneBindStatus(activity, isBindPhone)

                // The game is told which side changed through userType, chosen from type above,
                // together with the page's msg text.
                callbackAccountBindInfo2Game(userType, json.optString(MSG_KEY))
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            LogHelper.e(logTag, "syncPlatformIDBindInfo Exception = $exception")
        }
    }

    /**
     * 分享
     *
     * @param activity
     * @param jsonParams 分享标题，地址，渠道等组成的json串，格式为：
     * <br>                 `{"type":"fb","title":"标题","url":"https://site.example","callback":"cbSharePlat_46258"}`
     * @param callback   H5页面回调
     */
    fun share(activity: Activity, jsonParams: String?, callback: JsCallback) {
        LogHelper.d("GlobalJSPresenter", "share activity=$activity jsonParams=$jsonParams callback=$callback")
        try {
            val json = JSONObject(jsonParams)
            val callbackTag = json.optString(CALLBACK_KEY)
            val typeStr = json.optString(TYPE_KEY)
            val title = json.optString(TITLE_KEY)
            val url = json.optString(URL_KEY)

            // The share channel is parsed from the page's two-letter type before tracking, so both
            // tracking calls report the same channel.
            val type = SocialType.toSocialType(typeStr)
            // The attempt is tracked with "0" now; the result callback below tracks "1" only when
            // the share reports status 1.
            RiverDataMonitor.getInstance().trackShare(type, "0")
            //开始分享
            ShareManager.getInstance().share(activity, type, title, url, null, object : SDKCallback() {
                override fun onResult(statusCode: Int, params: Map<String, String>) {
                    val json = JSONObject()
                    json.put(RESULT_KEY, statusCode.toString())
                    // If the share result carries no msg entry, JSONObject.put with a null value
                    // leaves the key out, so the page sees only "result".
                    json.put(MSG_KEY, params[MSG_KEY])
                    if (statusCode == 1) {
                        RiverDataMonitor.getInstance().trackShare(type, "1")
                    }
                    callback.onFinished(callbackTag, json.toString())
                }
            })
        } catch (exception: Exception) {
            // A parse failure is only printed, and the page receives no reply for this share
            // request.
            exception.printStackTrace()
        }

    }

    /**
     * 调用切换账号接口
     *
     * @param activity
     * @param jsonParams 登录校验参数组成的json串
     * @param callback   H5页面回调
     */
    fun switchAccount(activity: Activity, jsonParams: String?, callback: JsCallback) {
        // The raw arguments are logged as *** because they include the password field.
        LogHelper.d("GlobalJSPresenter", "switchAccount activity=$activity jsonParams=*** callback=$callback")
        val json: JSONObject
        try {
            json = JSONObject(jsonParams)
        } catch (exception: Exception) {
            exception.printStackTrace()
            LogHelper.e(logTag, "reward Exception = $exception")
            return
        }
        val callbackMethod = json.optString(CALLBACK_KEY)
        // The type is the platform code that toUserType maps, for example "em" or "fb"; an unknown
        // code becomes NULL_TYPE downstream.
        var type = json.optString(TYPE_KEY)  //如官网帐号登录则为em
        val extend = json.optString(EXTEND_KEY)
        val pwd = json.optString(PASSWORD_KEY)
        val account = json.optString(ACCOUNT_KEY)
        //如手机号码登录对应的验证码
        val code = json.optString(CODE_KEY)
        // 如手机号码登录对应的区号
        val phoneCode = json.optString(PHONE_CODE_KEY)
        //登录前检查是否已绑定
        val checkBindStatus = json.optString(CHECK_IS_BIND_KEY)
        //是否订阅资讯
        val isSubNews = json.optString(IS_SUB_GAME_NEWS_KEY)

        // Every optional field arrives here as a string, with "" for any key the page omitted.
        requestSwitchAccount(
            activity,
            type,
            extend,
            pwd,
            account,
            code,
            phoneCode,
            checkBindStatus,
            isSubNews,
            callbackMethod,
            callback
        )
    }

    /**
     * 新增账号解绑接口
     *
     * @param activity       [Activity]
     * @param jsonParams     格式为`{"callback":"回调函数", "type":"em"}`
     * @param callback       H5的回调
     */
    fun unbindAccount(activity: Activity, jsonParams: String?, callback: JsCallback) {
        LogHelper.d("GlobalJSPresenter", "unbindAccount activity=$activity jsonParams=$jsonParams callback=$callback")
        val json: JSONObject
        try {
            json = JSONObject(jsonParams)
        } catch (exception: Exception) {
            exception.printStackTrace()
            LogHelper.e(logTag, "unbindAccount Exception = $exception")
            return
        }
        val callbackMethod = json.optString(CALLBACK_KEY)
        val unbindType = json.optString(TYPE_KEY)  //元素标签类型
        // The type uses the same two-letter codes as switchAccount and bindAccount.
        requestUnbindAccount(activity, unbindType, callbackMethod, callback)
    }

    /**
     * Runs the unbind, then answers the page and, on success, notifies the game of the new binding
     * state.
     */
    private fun requestUnbindAccount(
        activity: Activity,
        unbindType: String,
        callbackMethod: String,
        callback: JsCallback
    ) {
        LogHelper.d(
            "GlobalJSPresenter",
            "requestUnbindAccount activity=$activity unbindType=$unbindType callbackMethod=$callbackMethod callback=$callback"
        )
        // Codes outside the toUserType table become NULL_TYPE and are still passed on to the
        // unbind call.
        val userType = toUserType(unbindType)

        // The coroutine is launched in GlobalScope on the main dispatcher, so the replies below
        // run on the main thread and are not cancelled with the activity.
        GlobalScope.launch(Dispatchers.Main) {
            val result = GlobalBindManager.unbindPlatform(activity, userType)

            if (result.isSuccess) {
                // On success the result data is expected to be a map; its "msg" entry is used both
                // as the page message and as the message sent to the game.
                val data = result.data!! as Map<*, *>
                val msg = data["msg"] as String?
                val jsParams = buildPlatBindInfo(
                    activity,
                    1,
                    msg
                )

                LogHelper.d(logTag, "bindPlat jsParams = $jsParams")
                // The page is answered before the game callback, and the reply reads the in-memory
                // binding flags as they stand at that moment.
                callback.onFinished(callbackMethod, jsParams)
                callbackAccountUnbindInfo2Game(userType, msg)
            } else {
                // Failure passes the result code through; any code other than 1 gives isSuccess
                // "0", and the two special codes in the builder also fill thirdSupport.
                callback.onFinished(callbackMethod, buildPlatBindInfo(activity, result.code, result.message))
            }
        }
    }

    /**
     * 账号绑定
     *
     * @param activity
     * @param jsonParams 格式为`{"callback":"回调函数","type":"绑定类型"}`
     * @param callback   H5的回调
     */
    fun bindAccount(activity: Activity, jsonParams: String?, callback: JsCallback) {
        LogHelper.d("GlobalJSPresenter", "bindAccount activity=$activity jsonParams=$jsonParams callback=$callback")
        val json: JSONObject
        try {
            json = JSONObject(jsonParams)
        } catch (exception: Exception) {
            exception.printStackTrace()
            LogHelper.e(logTag, "bindAccount Exception = $exception")
            return
        }

        val callbackMethod = json.optString(CALLBACK_KEY)
        val bindType = json.optString(TYPE_KEY)  //元素标签类型
        // bindType is converted to a UserType inside requestBindAccount, not here.
        requestBindAccount(activity, bindType, callbackMethod, callback)
    }

    /**
     * 打开第三方充值
     *
     * @param activity
     * @param purchaseInfo 支付所需要的订单等等参数
     */
    private fun openThirdRecharge(activity: Activity, purchaseInfo: PurchaseInfo?) {
        LogHelper.d("GlobalJSPresenter", "openThirdRecharge activity=$activity purchaseInfo=$purchaseInfo")
        //------------------------------------TCA埋点start----------------------------------
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "third_part")
        //------------------------------------TCA埋点end----------------------------------
        val bundle = Bundle(4)
        // The recharge page reads the order from the "purchase_info" key, so PurchaseInfo must be
        // Serializable for putSerializable to accept it.
        bundle.putSerializable("purchase_info", purchaseInfo)
        WebLauncher.openWebPage(activity, WebViewUtil.WebType.RECHARGE, bundle)
    }

    /**
     * 通知游戏账号解绑信息
     */
    private fun callbackAccountUnbindInfo2Game(userType: UserType, msg: String?) {
        LogHelper.d("GlobalJSPresenter", "callbackAccountUnbindInfo2Game userType=$userType msg=$msg")
        // Nothing is sent or tracked when the game has not registered an ACCOUNT_BINDINFO
        // callback.
        if (SDKCallbackInstance.getInstance().hasCallback(SDKCallbackType.ACCOUNT_BINDINFO)) {
            //回调给CP
            val callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackType.ACCOUNT_BINDINFO)
            val params = HashMap<String, String?>(8)
            // USER_TYPE comes from the current session's user type, not from the userType
            // argument, which is used only for tracking.
            params["USER_TYPE"] = UserInformation.getInstance().getCurUserType().toString()
            params["msg"] = msg
            params["UID"] = UserInformation.getInstance().getUserId()
            params["GAME_TOKEN"] = UserInformation.getInstance().getGameToken()
            params["TIMESTAMP"] = UserInformation.getInstance().getLoginTimeStamp()
            RiverDataMonitor.getInstance().trackBindCallback(CallLoginType.get(userType))
            AccountManager.callback(params, callback)
        }
    }

    /**
     * 登出
     *
     * @param activity
     */
    fun logout(activity: Activity) {
        LogHelper.d("GlobalJSPresenter", "logout activity=$activity")
        //登出回调给游戏侧，无需根据返回值回调H5页面
        val switchCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackType.SWITCH)
        GlobalScope.launch(Dispatchers.Main) {
            val loginAPIResult = AccountManager.platformLogout(activity, null)
            if (loginAPIResult.isSuccess) {
                LogHelper.i(logTag, "changeAccount success!")
                // The result map is copied into a new HashMap so that the "isLogout" entry can be
                // added without changing the original data.
                val params = HashMap(loginAPIResult.data!! as Map<String, String>)
                // The web page is closed before the game is notified; the game receives the logout
                // result code together with isLogout "1".
                activity.finish()
                if (switchCallback != null) {
                    params["isLogout"] = "1"
                    switchCallback.onResult(loginAPIResult.code, params)
                }
            } else {
                // A failed logout is only logged, and neither the page nor the game is notified.
                LogHelper.e(logTag, "changeAccount error! msg=${loginAPIResult.message}")
            }
        }
    }

    /**
     * 复制文本
     *
     * @param activity
     * @param jsonParams
     */
    fun copyText(activity: Activity, jsonParams: String?) {
        LogHelper.d("GlobalJSPresenter", "copyText activity=$activity jsonParams=$jsonParams")
        val content: String?
        try {
            val json = JSONObject(jsonParams)
            // A missing content key yields an empty string, which the check below treats as
            // nothing to copy.
            content = json.optString(CONTENT_KEY)
        } catch (exception: Exception) {
            exception.printStackTrace()
            LogHelper.e(logTag, "copyText Exception = $exception")
            return
        }

        //若content参数不为空，则将文本复制到剪切板
        if (StringUtils.isNotEmpty(content)) {
            // The application context is used for the clipboard, and the success toast is shown
            // only after a copy was made.
            TimeUtils2.copyToClipboard(activity.applicationContext, content)
            ToastUtil.toastByResName(activity, "g1_sdk_copy_success")
        }
    }

    /**
     * 验证成功
     */
    fun captchaVerifySuccess(activity: Activity?, jsonParams: String?) {
        LogHelper.d("GlobalJSPresenter", "captchaVerifySuccess activity=$activity jsonParams=$jsonParams")
        try {
            val json = JSONObject(jsonParams)
            // getString throws when "ticket" or "randstr" is missing; the exception is caught
            // below, so CaptchaManager then receives no result.
            val ticket = json.getString("ticket")
            val randstr = json.getString("randstr")
            LogHelper.i(logTag, "captchaVerifySuccess,ticket:$ticket，randstr：$randstr")

            //由前端返回的结果进行处理
            val captchaResult = CaptchaResult(CaptchaResult.SUCCESS.code)
            captchaResult.ticket = ticket
            captchaResult.randStr = randstr
            // A null activity throws NullPointerException at the !! operator, and that exception
            // is caught and logged by the handler below.
            CaptchaManager.onCaptchaResult(activity!!, captchaResult)
        } catch (e: Exception) {
            LogHelper.e(logTag, "captchaVerifySuccess Exception = $e")
        }
    }

    /**
     * Runs the login-and-bind flow for the chosen platform, then answers the page and, on success,
     * notifies the game.
     */
    private fun requestBindAccount(
        activity: Activity,
        bindType: String,
        callbackMethod: String,
        callback: JsCallback
    ) {
        LogHelper.d(
            "GlobalJSPresenter",
            "requestBindAccount activity=$activity bindType=$bindType callbackMethod=$callbackMethod callback=$callback"
        )
        val userType = toUserType(bindType)

        //绑定打点
        RiverDataMonitor.getInstance().trackCallBind(CallLoginType.get(userType))

        GlobalScope.launch(Dispatchers.Main) {
            val result = GlobalBindManager.loginAndCheckBind(activity, userType)

            if (result.isSuccess) {
                val data = result.data!! as Map<*, *>
                // The server message goes only to the game callback; the page gets the localized
                // bind-success text instead.
                val msg = data["msg"] as String?
                //绑定平台账号成功
                val jsParams = buildPlatBindInfo(
                    activity,
                    1,
                    ResourceUtils.getString(activity, "r1_sdk_bind_success")
                )

                LogHelper.i(logTag, "bindPlat jsParams = $jsParams")
                callback.onFinished(callbackMethod, jsParams)
                callbackAccountBindInfo2Game(userType, msg)
            } else {
                // Failure is reported with the result's code and message, so isSuccess is "0"
                // unless the code is 1.
                callback.onFinished(callbackMethod, buildPlatBindInfo(activity, result.code, result.message))
            }
        }
    }

    /**
     * 上报自定义事件
     *
     * @param [jsonParams] [eventName:自定义事件名称，eventKey:自定义key，eventValue:自定义value]
     */
    fun trackEvent(jsonParams: String) {
        LogHelper.d("GlobalJSPresenter", "trackEvent jsonParams=$jsonParams")
        try {
            // toMap converts nested objects and arrays as well, so eventValue may itself contain
            // maps and lists.
            val jsonMap = JSONObject(jsonParams).toMap()
            // A missing or non-string eventName or eventKey becomes an empty string instead of
            // failing the call.
            val eventName = (jsonMap["eventName"] as? String).orEmpty()
            val eventKey = (jsonMap["eventKey"] as? String).orEmpty()
            // eventValue is used only if it is a JSON object; for example
            // {"eventName":"open","eventValue":5} is tracked with an empty map.
            @Suppress("UNCHECKED_CAST") val eventValue =
                (jsonMap["eventValue"] as? Map<String, Any?>) ?: HashMap(0)
            RiverDataMonitor.getInstance().trackEvent(eventName, eventKey, eventValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 请求切换账号
     */
    private fun requestSwitchAccount(
        activity: Activity,
        type: String,
        extend: String,
        pwd: String,
        account: String,
        code: String,
        phoneCode: String,
        checkBindStatus: String,
        isSubNews: String,
        callbackMethod: String,
        callback: JsCallback
    ) {
        LogHelper.d(
            "GlobalJSPresenter",
            "requestSwitchAccount activity=$activity type=$type extend=$extend pwd=*** account=$account code=$code phoneCode=$phoneCode checkBindStatus=$checkBindStatus isSubNews=$isSubNews callbackMethod=$callbackMethod callback=$callback"
        )
        val userType = toUserType(type)
        // The same logType is used for the call tracking here and, through
        // switchAccountCallback2Game, for the callback tracking.
        val logType = CallLoginType.get(userType)
        RiverDataMonitor.getInstance().trackCallLogin(logType) //登录打点
        //FB渠道且已有授权时为2，否则为1
        val isDel =
            if (UserType.FACEBOOK_TYPE == userType && AccessToken.getCurrentAccessToken() != null) {
                2
            } else {
                1
            }

        // Nine entries are stored, matching the initial capacity; the keys are the names the login
        // code reads back out of the bundle.
        val bundle = DataBundle(9)
        bundle.putStringData("USERTYPE", userType.toString())
        bundle.putIntData("FB_LOGINBEHAVIOR", isDel)
        bundle.putStringData("MIGRATE_CODE", extend)
        bundle.putStringData("MIGRATE_CODE_PWD", pwd)
        bundle.putStringData("LOGIN_PLATFORM_ACCOUNT", account)
        bundle.putStringData("LOGIN_VERIFY_CODE", code)
        bundle.putStringData("LOGIN_CHECK_IS_BIND", checkBindStatus)
        bundle.putStringData("LOGIN_AREA_CODE", phoneCode)
        bundle.putStringData("LOGIN_SUB_NEWS", isSubNews)

        GlobalScope.launch(Dispatchers.Main) {
            // The login runs inside the main-dispatcher coroutine, so every reply below is
            // delivered on the main thread.
            val loginAPIResult = AccountManager.loginWithBundle(activity, bundle)

            if (loginAPIResult.isSuccess) {
                // Two localized texts are used: the page receives the login-success text, and the
                // game receives the switch-success text.
                val succMsg = ResourceUtils.getString(activity, "g1_sdk_switch_account_success")
                val jsParams = buildPlatBindInfo(
                    activity,
                    1,
                    ResourceUtils.getString(activity, "r1_sdk_login_success")
                )

                //回调H5页面信息
                callback.onFinished(callbackMethod, jsParams)
                // The page is answered first, then the login-success hook runs, and the game is
                // notified last with the login result data.
                TimeUtils2.onLoginSuccess(activity)
                switchAccountCallback2Game(
                    userType,
                    1,
                    succMsg,
                    loginAPIResult.data!! as Map<String, String>)
            } else if (loginAPIResult.isCaptchaRequired) {
                // When a captcha is required, result 0 makes isSuccess "0", and the page receives
                // only the message without an error dialog.
                callback.onFinished(callbackMethod, buildPlatBindInfo(activity, 0, loginAPIResult.message))
            } else {
                // 其它错误处理
                AccountManager.showErrorDialog(
                    activity,
                    loginAPIResult.message,
                    { message ->
                        callback.onFinished(callbackMethod, buildPlatBindInfoWithPopStatus(activity, loginAPIResult.code, message, "1"))
                    },
                    { message ->
                        callback.onFinished(callbackMethod, buildPlatBindInfo(activity, loginAPIResult.code, message))
                    }
                )
            }
        }
    }

    /**
     * 是否有新消息提示红点
     *
     * @param activity
     * @param jsonParams `{"hasRedDot":"hasRedDot"}`，有新消息:1,没有:0
     */
    fun updateRedDot(activity: Activity?, jsonParams: String?) {
        LogHelper.d("GlobalJSPresenter", "updateRedDot activity=$activity jsonParams=$jsonParams")
        try {
            val json = JSONObject(jsonParams)
            // optInt returns 0 for a missing or non-numeric value, so only an explicit 1 turns the
            // red dot on.
            val hasRedDot = json.optInt("hasRedDot")
            val isReddot = hasRedDot == 1
            //是否有新消息提示红点
            ResourceAdapters.uiAdapter.getRedDotView().setRedDot(isReddot)
        } catch (exception: Exception) {
            exception.printStackTrace()
            LogHelper.e(logTag, "updateRedDot Exception = $exception")
        }

    }

    /**
     * 上传log日志
     *
     * @param activity
     * @param jsonParams `{"feedbackId":"feedbackId","uploadId":"uploadId","token":"token"}`
     */
    fun uploadLog(activity: Activity?, jsonParams: String?) {
        LogHelper.d("GlobalJSPresenter", "uploadLog activity=$activity jsonParams=$jsonParams")
        try {
            val json = JSONObject(jsonParams)
            val feedbackId = json.optString(FEEDBACK_ID)
            val uploadId = json.optString(UPLOAD_ID)
            val token = json.optString(TOKEN)
            // All three fields are required; if any one is missing or empty, nothing is forwarded
            // and only an error is logged.
            if (StringUtils.isEmpty(feedbackId) || StringUtils.isEmpty(uploadId) || StringUtils.isEmpty(token)) {
                LogHelper.e(logTag, "uploadLog Exception 参数为空")
                return
            }
            val params = JSONObject()
            // feedbackId is forwarded under the key "uploadRelateId", while uploadId and token
            // keep their own names.
            params.put(UPLOAD_RELATE_ID, feedbackId)
            params.put(UPLOAD_ID, uploadId)
            params.put(TOKEN, token)
            // A null activity throws at !!, and that exception is caught and logged below.
            DiagnosisHelperManager.onLogResult(activity!!, params)
        } catch (exception: Exception) {
            exception.printStackTrace()
            LogHelper.e(logTag, "uploadLog Exception = $exception")
        }
    }

    /**
     * 开始诊断
     *
     * @param activity
     */
    fun startNetDetect(activity: Activity?) {
        LogHelper.d("GlobalJSPresenter", "startNetDetect activity=$activity")
        //开始诊断
        DiagnosisHelperManager.start(activity!!)
    }

    /**
     * 监听H5页面操作状态
     *
     * @param jsonParams    操作类型
     */
    fun pushOpStack(jsonParams: String) {
        LogHelper.d("GlobalJSPresenter", "pushOpStack jsonParams=$jsonParams")
        // The argument string is passed on unparsed, so its format is defined only by
        // WebOperationTrackManager.
        WebOperationTrackManager.getInstance().addOperation(jsonParams)
    }

    /**
     * 推送弹窗引导操作
     *
     * @param activity
     * @param jsonParams
     * @param callback
     */
    fun pushGuideOperate(activity: Activity?, jsonParams: String?, callback: JsCallback) {
        LogHelper.d(
            "GlobalJSPresenter",
            "pushGuideOperate activity=$activity jsonParams=$jsonParams callback=$callback"
        )
        try {
            val json = JSONObject(jsonParams)
            val callbackTag = json.optString(CALLBACK_KEY)
            val type = json.optString(TYPE_KEY)
            // The page's type string is passed straight to the guide operation; the reply carries
            // only the status code.
            NotificationPermissionManager.getInstance()
                .guideOperate(activity, type, object : SDKCallback() {
                    override fun onResult(statusCode: Int, params: Map<String, String>?) {
                        val json = JSONObject()
                        try {
                            // The reply body is {"result":"<statusCode>"} with the code as a
                            // string; any params from the callback are dropped.
                            json.put(RESULT_KEY, statusCode.toString())
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        callback.onFinished(callbackTag, json.toString())
                    }
                })
        } catch (exception: Exception) {
            exception.printStackTrace()
            LogHelper.e(logTag, "pushGuideOperate Exception = $exception")
        }

    }

    /**
     * 关闭页面
     *
     * @param activity
     */
    @Deprecated("已废弃，转移到GlobalSDKPopupJSMethod")
    fun gmoCloseScreen(activity: Activity?) {
        LogHelper.d("GlobalJSPresenter", "gmoCloseScreen activity=$activity")
        try {
            // closePage comes from the base class; any exception from it or from closeScreen is
            // caught and only logged.
            closePage(activity)
            PopupWindowManager.closeScreen()
        } catch (e: Exception) {
            LogHelper.e(logTag, "gmoCloseScreen Exception = $e")
        }

    }

    /**
     * 验证失败
     */
    fun captchaVerifyFailed(activity: Activity?, jsonParams: String?) {
        LogHelper.d("GlobalJSPresenter", "captchaVerifyFailed activity=$activity jsonParams=$jsonParams")
        try {
            val json = JSONObject(jsonParams)
            // All three fields are read with getString, so a missing field skips the
            // CaptchaManager call entirely.
            val appid = json.getString("appid")
            val errorCode = json.getString("errorCode")
            val errorMessage = json.getString("errorMessage")

            //由前端返回的结果进行处理
            val captchaResult = CaptchaResult(CaptchaResult.FAIL.code)
            captchaResult.appId = appid
            captchaResult.errorCode = errorCode
            captchaResult.errorMessage = errorMessage
            // The failure result is delivered before the info log, so that log line appears only
            // after a successful handoff.
            CaptchaManager.onCaptchaResult(activity!!, captchaResult)

            LogHelper.i(logTag, "captchaVerifyFailed,appid:$appid，errorCode：$errorCode，errorMessage：$errorMessage")
        } catch (e: Exception) {
            LogHelper.e(logTag, "captchaVerifyFailed Exception = $e")
        }

    }

    /**
     * 通知弹窗访问
     *
     * @param jsonParams
     */
    @Deprecated("已废弃，转移到GlobalSDKPopupJSMethod")
    fun notifyVisit(jsonParams: String?) {
        LogHelper.d("GlobalJSPresenter", "notifyVisit jsonParams=$jsonParams")
        // The argument string is forwarded unparsed, and a null value is passed on unchanged.
        PopupWindowManager.notifyVisit(jsonParams)
    }

    /**
     * 验证取消
     */
    fun captchaVerifyCancel(activity: Activity?, jsonParams: String?) {
        LogHelper.d("GlobalJSPresenter", "captchaVerifyCancel activity=$activity jsonParams=$jsonParams")
        try {
            val json = JSONObject(jsonParams)
            // Only appid is required for a cancel result.
            val appid = json.getString("appid")

            val captchaResult = CaptchaResult(CaptchaResult.CANCEL.code)
            captchaResult.appId = appid
            CaptchaManager.onCaptchaResult(activity!!, captchaResult)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "captchaVerifyCancel Exception = $e")
        }

    }

    /**
     * 跟踪loadtime
     */
    fun trackLoadTime(jsonParams: String, webView: SDKWebView?) {
        LogHelper.d("GlobalJSPresenter", "trackLoadTime jsonParams=$jsonParams webView=$webView")
        LogHelper.i(logTag, "trackLoadTime params = $jsonParams")
        try {
            val params: MutableMap<String, Any?> = JSONObject(jsonParams).toMap()
            // The web view's URL is used only when the key is absent; an explicit JSON null stays
            // as JSONObject.NULL and is not replaced.
            if (params["url"] == null && webView != null) {
                val url = webView.getUrl()
                if (url != null) {
                    params["url"] = url
                }
            }
            // A parse error is only printed, so no load-time event is tracked for that call.
            RiverDataMonitor.getInstance().trackWebLoadTime(params)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

    }


    /**
     * 推送相关弹框展示完成
     * @param activity
     * @param webView
     * @param jsonParams `{"isRefusedClosed":1}`
     */
    @Deprecated("已废弃，转移到GlobalSDKPopupJSMethod")
    @Throws(JSONException::class)
    override fun onPopupWindowFinished(activity: Activity, webView: SDKWebView, jsonParams: String?) {
        LogHelper.d("GlobalJSPresenter", "onPopupWindowFinished activity=$activity webView=$webView jsonParams=$jsonParams")
        // A null argument means false; otherwise only isRefusedClosed equal to 1 sets it, for
        // example {"isRefusedClosed":1} gives true.
        val isOpenImmediate = if (jsonParams != null) {
            // Malformed JSON is not caught here; the JSONException propagates to the caller, as
            // the @Throws annotation declares.
            JSONObject(jsonParams).optInt(IS_REFUSED_CLOSED) == 1
        } else {
            false
        }
        PopupWindowManager.onPopupWindowFinished(activity, webView, isOpenImmediate)
    }

    fun changeStoreStatus(jsonParams: String) {
        LogHelper.d("GlobalJSPresenter", "changeStoreStatus jsonParams=$jsonParams")
        // The raw argument string is handed to the tracker unparsed.
        WebOperationTrackManager.getInstance().reportThirdPartPayResult(jsonParams)
    }

    fun trackSelectThird(purchaseInfo: PurchaseInfo?) {
        // Records the same "third_part" purchase tracking as openThirdRecharge, but without
        // opening any page.
        LogHelper.d("GlobalJSPresenter", "trackSelectThird purchaseInfo=$purchaseInfo")
        RiverDataMonitor.getInstance()
            .trackConcretePurchase(purchaseInfo, "third_part")
    }

    /**
     * 通知切换账号后的游戏账号信息
     */
    fun switchAccountCallback2Game(
        userType: UserType?,
        code: Int,
        errorMsg: String,
        loginParams: Map<String, String>
    ) {
        LogHelper.d(
            "GlobalJSPresenter",
            "switchAccountCallback2Game userType=$userType code=$code errorMsg=$errorMsg loginParams=$loginParams"
        )
        val loginCallback =
            SDKCallbackInstance.getInstance().getCallback(SDKCallbackType.SWITCH)
        //回调给CP
        if (loginCallback != null) {
            RiverDataMonitor.getInstance()
                .trackLoginCallback(CallLoginType.get(userType))
            // Only code 1 forwards the login data through AccountManager.callback; any other code
            // sends status 0 with a single "msg" entry.
            if (code == 1) {
                AccountManager.callback(loginParams, loginCallback)
            } else {
                val params = HashMap<String, String>(4)
                params["msg"] = errorMsg
                loginCallback.onResult(0, params)
            }
        }
    }

    /**
     * 压缩视频配置
     *
     * @param jsonParams 构建[VideoCompressConfig]的JsonObject参数
     */
    fun compressVideoConfig(jsonParams: String?) {
        LogHelper.d("GlobalJSPresenter", "compressVideoConfig jsonParams=$jsonParams")
        try {
            val jsonParam = JSONObject(jsonParams)
            // Each missing key falls back to a default: presetLevel 1, bitRateLevel 3,
            // bitRateInMbps 0, maxDuration 2, maxSize 400, and an empty color.
            val presetLevel = jsonParam.optInt(PRESET_LEVEL, 1)
            val bitRateLevel = jsonParam.optInt(BIT_RATE_LEVEL, 3)
            val bitRateInMbps = jsonParam.optInt(BIT_RATE_IN_MBPS, 0)
            val maxDuration = jsonParam.optInt(MAX_DURATION, 2)
            val maxSize = jsonParam.optInt(MAX_SIZE, 400)
            val compressLoadingColor = jsonParam.optString(COMPRESS_LOADING_COLOR, "")

            val videoCompressConfig =
                VideoCompressConfig(presetLevel, bitRateLevel, bitRateInMbps).apply {
                    setMaxDuration(maxDuration)
                    setMaxSizeMb(maxSize)
                    setLoadingBarColor(compressLoadingColor)
                }

            // The new object replaces the shared video configuration; a parse failure leaves the
            // previous configuration in place.
            VideoConfigManager.videoConfig = videoCompressConfig
        } catch (exception: Exception) {
            exception.printStackTrace()
            LogHelper.e(logTag, "compressVideoConfig Exception = $exception")
        }

    }

    /**
     * Shortcut for replies that carry no pop-status flag; the empty status maps to an empty flag
     * field.
     */
    private fun buildPlatBindInfo(context: Context, result: Int, msg: String?): String {
        LogHelper.d("GlobalJSPresenter", "buildPlatBindInfo context=$context result=$result msg=$msg")
        return buildPlatBindInfoWithPopStatus(context, result, msg, "")
    }

    /**
     * Serializes a JSParams reply holding the platform bindings, the user snapshot, the supported
     * lists, the thirdSupport code and the pop flag.
     */
    private fun buildPlatBindInfoWithPopStatus(
        context: Context,
        result: Int,
        msg: String?,
        sdkPopStatus: String
    ): String {
        LogHelper.d(
            "GlobalJSPresenter",
            "buildPlatBindInfo context=$context result=$result msg=$msg sdkPopStatus=$sdkPopStatus"
        )
        // Ten entries are added in a fixed order; "gc" is always empty, and "em" and "ph" carry a
        // status but no display name.
        val pltList = ArrayList<PlatBindInfo>(10)
        val userInfo = GlobalUserInformation

        pltList.add(
            PlatBindInfo(
                "gp",
                userInfo.getBindGooglePlay(),
                userInfo.getGpName()
            )
        )
        pltList.add(PlatBindInfo("fb", userInfo.getBindFacebook(), userInfo.getFbName()))
        pltList.add(PlatBindInfo("tw", userInfo.getBindTwitter(), userInfo.getTwName()))
        pltList.add(PlatBindInfo("gc", "", ""))
        pltList.add(PlatBindInfo("ln", userInfo.getBindLine(), userInfo.getLineName()))
        pltList.add(PlatBindInfo("nv", userInfo.getBindNaver(), userInfo.getNaverName()))
        pltList.add(PlatBindInfo("hw", userInfo.getBindHuawei(), userInfo.getHuaweiName()))
        pltList.add(PlatBindInfo("vk", userInfo.getBindVK(), userInfo.getVkName()))
        pltList.add(PlatBindInfo("em", userInfo.getBindEmail(), ""))
        pltList.add(PlatBindInfo("ph", userInfo.getBindPhone(), ""))

        //用户登录信息
        val serverCode = UserInformation.getInstance().getServerId()
        val roleName = UserInformation.getInstance().getRoleName()
        val userId = UserInformation.getInstance().getUserId()
        val loginAccount = UserInformation.getInstance().getLoginAccount()
        // The first and third constructor arguments are always empty strings here; only the server
        // id, role name, user id and login account come from the session.
        val userInfo2 = JsUserInfo("", serverCode, "", roleName, userId, loginAccount)
        //DMA合规
        val privacyRule = GlobalLoginDao.getPrivacyRule(context)
        // The consent fields are added only when the stored privacy rule equals 6; otherwise they
        // are left as JsUserInfo's defaults.
        if (privacyRule == 6) {
            val dmaType = UserInformation.getInstance().getDMAType()
            val dmaStatus = UserInformation.getInstance().getDMAStatus()
            appendDMAStatus(userInfo2, dmaType, dmaStatus)
        }

        val supportList = WebLauncher.getSupportList()

        val thirdBindType = LoginTypeChecker.getSupportBindType(context)
        //仅这两个错误码透传给H5
        val thirdSupport = if (result == -901201 || result == -901301) {
            result.toString()
        } else {
            ""
        }
        // The last field is "1" only when sdkPopStatus equals ENABLED_FLAG; any other value,
        // including "", becomes "".
        val bindInfo =
            BindInfo(
                pltList,
                supportList,
                userInfo2,
                thirdBindType,
                thirdSupport,
                if (ENABLED_FLAG == sdkPopStatus) ENABLED_FLAG else ""
            )
        // Only result 1 counts as success; for example result -901201 gives isSuccess "0" and
        // thirdSupport "-901201".
        val isSuccess = if (result == 1) "1" else "0"
        val jsParams = JSParams(bindInfo, isSuccess, msg)
        // Gson serializes the whole reply, and the resulting string is what onFinished passes to
        // the page.
        return GsonProvider.getGson().toJson(jsParams)
    }

    /**隐藏一段时间的弹窗、公告*/
    @Deprecated("已废弃，转移到GlobalSDKPopupJSMethod")
    fun hideWindowWithinDays(activity: Activity, jsonParams: String?) {
        LogHelper.d("GlobalJSPresenter", "hideWindowWithinDays activity=$activity jsonParams=$jsonParams")
        val json: JSONObject
        try {
            json = JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "hideWindowWithinDays Exception = $e")
            return
        }

        //是否选中“1天之内不显示”，1-选中
        val checked = json.optInt("checked")
        //若选中，“1天之内不显示”的时间
        val days = json.optInt("days")
        //按id隐藏
        val popupIds = json.optString("popupIds")
        //展示后打点事件
        val popupEvent = json.optString("popupEvent")
        // checked becomes true only for 1; a missing days value is 0, and popupIds and popupEvent
        // are passed as raw strings.
        PopupWindowManager.hideWindowWithinDays(activity, checked == 1, days, popupIds, popupEvent)
    }

    /**清除视频缓存*/
    fun clearVideoCache(activity: Activity) {
        LogHelper.d("GlobalJSPresenter", "clearVideoCache activity=$activity")
        try {
            // Any exception from clearing the cache is caught and logged, so the page gets no
            // error signal.
            VideoCacheManager.clearCache(activity)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "clearVideoCache Exception = ${e.message}")
        }

    }

    /**
     * 检测通知权限通用方法
     *
     * @param activity
     * @param jsonParams
     * @param callback
     */
    fun checkNoticePerm(activity: Activity?, jsonParams: String?, callback: JsCallback) {
        LogHelper.d(
            "GlobalJSPresenter",
            "checkNoticePerm activity=$activity jsonParams=$jsonParams callback=$callback"
        )
        try {
            val json = JSONObject(jsonParams)
            val callbackTag = json.optString(CALLBACK_KEY)
            // Replies with the same {"result":"<statusCode>"} shape as pushGuideOperate; if
            // parsing fails, nothing is replied.
            NotificationPermissionManager.getInstance()
                .checkNoticePermission(activity, object : SDKCallback() {
                    override fun onResult(statusCode: Int, params: Map<String, String>?) {
                        val json = JSONObject()
                        try {
                            json.put(RESULT_KEY, statusCode.toString())
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        callback.onFinished(callbackTag, json.toString())
                    }
                })
        } catch (e: Exception) {
            LogHelper.e(logTag, "checkNoticePerm Exception = $e")
        }

    }

    /**
     * 检测通知权限具体方法
     *
     * @param activity
     * @param jsonParams
     * @param callback   H5页面回调
     */
    fun pushDetect(activity: Activity?, jsonParams: String?, callback: JsCallback) {
        LogHelper.d(
            "GlobalJSPresenter",
            "pushDetect activity=$activity jsonParams=$jsonParams callback=$callback"
        )
        try {
            val json = JSONObject(jsonParams)
            val callbackMethod = json.optString(CALLBACK_KEY)
            // The page is answered only through onSuccess; this call site supplies no failure
            // reply.
            NotificationPermissionManager.getInstance()
                .detect(activity, object : NotificationPermissionManager.ResultCallback<DetectResultInfo> {
                    override fun onSuccess(detectResultInfo: DetectResultInfo) {
                        // The detection info becomes the data field, with isSuccess "1" and an
                        // empty msg.
                        val jsParams = JSParams(detectResultInfo, "1", "")
                        val jsonParams = GsonProvider.getGson().toJson(jsParams)
                        LogHelper.d(logTag, "pushDetect callback js params = $jsonParams")
                        callback.onFinished(callbackMethod, jsonParams)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "pushDetect Exception = $e")
        }

    }

    /**
     * 打开app系统设置界面
     *
     * @param activity
     */
    fun openAppSystemSetting(activity: Activity?) {
        //H5页面跳转到系统设置界面
        LogHelper.d("GlobalJSPresenter", "openAppSystemSetting activity=$activity")
        try {
            // Exceptions from opening the settings screen are logged and not reported to the page.
            NotificationPermissionManager.getInstance().openAppSystemSetting(activity)
        } catch (e: Exception) {
            LogHelper.e(logTag, "openAppSystemSetting = ${e.message}")
        }

    }

    /**
     * 拼接DMA合规状态
     *
     * @param userInfo
     */
    private fun appendDMAStatus(userInfo: JsUserInfo?, type: String, status: String) {
        LogHelper.d("GlobalJSPresenter", "appendDMAStatus userInfo=$userInfo type=$type status=$status")
        // A null userInfo is a no-op; otherwise type sets consentType and status sets consentMode
        // on the same object.
        userInfo?.apply {
            consentType = type
            consentMode = status
        }
    }

    /**
     * 打开第三方链接
     *
     * @param jsonParams {url=""}
     * @param useBrowser true为打开浏览器；否则为打开新页面
     */
    fun openLink(activity: Activity, jsonParams: String?, useBrowser: Boolean) {
        LogHelper.d("GlobalJSPresenter", "openLink activity=$activity jsonParams=$jsonParams useBrowser=${if (useBrowser) 1 else 0}")
        val json: JSONObject
        try {
            json = JSONObject(jsonParams)
        } catch (exception: Exception) {
            exception.printStackTrace()
            LogHelper.e(logTag, "openBrowser Exception = $exception")
            return
        }

        //是否需要拼接其它参数
        var url: String = json.optString(URL_KEY)
        // appendParams and loginDir both default to 0, so a bare {"url":"..."} opens the URL
        // unchanged.
        val appendParams = json.optInt(APPEND_PARAMS_KEY, 0)
        if (appendParams == 1) {
            url = WebLauncher.appendParams(url)
        }
        // 是否需要拼接登录后目录
        val loginDir = json.optInt(LOGIN_DIR_KEY, 0)
        // When both flags are 1, the URL from appendParams is replaced by the appendLoginDir
        // result built from the original URL.
        if (loginDir == 1) {
            // appendLoginDir adds the public params itself, so it wraps the url as given.
            url = WebLauncher.appendLoginDir(json.optString(URL_KEY))
        }
        // useBrowser is decided by the caller, not by the page JSON.
        if (useBrowser) {
            //打开浏览器
            WebViewUtil.openBrowser(activity, url)
        } else {
            //打开webView
            openWebView(activity, json, url)
        }
    }

    /**
     * 打开APP webView
     *
     * @param activity
     * @param jsonObject
     */
    private fun openWebView(activity: Activity, jsonObject: JSONObject, url: String) {
        LogHelper.d(
            "GlobalJSPresenter",
            "openWebView activity=$activity jsonObject=$jsonObject url=$url"
        )
        val pageOrientation = jsonObject.optInt(PAGE_ORIENTATION, 0)
        // An orientation of 0 or a missing value opens the page with no bundle; any other value is
        // passed under WEB_VIEW_ORIENTATION.
        if (pageOrientation != 0) {
            //打开指定方向页面
            val bundle = Bundle()
            bundle.putInt("WEB_VIEW_ORIENTATION", pageOrientation)
            WebLauncher.openWebView(activity, url, bundle)
        } else {
            WebLauncher.openWebView(activity, url, null)
        }
    }

    /**
     * 打开充值界面
     *
     * @param jsonParams JSONObject数据，"way"为"googlePay"则为谷歌充值或者其他第三方
     * @param purchaseInfo 充值所需的信息
     */
    fun openRecharge(activity: Activity, jsonParams: String?, purchaseInfo: PurchaseInfo?) {
        LogHelper.d("GlobalJSPresenter", "openRecharge activity=$activity jsonParams=$jsonParams purchaseInfo=$purchaseInfo")
        val json: JSONObject
        try {
            json = JSONObject(jsonParams)
        } catch (exception: Exception) {
            exception.printStackTrace()
            LogHelper.e(logTag, "openRecharge Exception = $exception")
            return
        }

        val way = json.optString(WAY_KEY)
        // Only the exact value "googlePay" goes to the store flow; any other way, including a
        // missing one, opens the third-party recharge page.
        if (GOOGLE_PAY_WAY == way) {
            openStoreRecharge(activity, purchaseInfo)
        } else {
            openThirdRecharge(activity, purchaseInfo)
        }
    }

    /**
     * 打开商店充值
     *
     * @param activity
     * @param purchaseInfo
     */
    private fun openStoreRecharge(activity: Activity, purchaseInfo: PurchaseInfo?) {
        LogHelper.d("GlobalJSPresenter", "openStoreRecharge activity=$activity purchaseInfo=$purchaseInfo")
        //------------------------------------TCA埋点start----------------------------------
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "google")
        //------------------------------------TCA埋点end----------------------------------
        purchaseInfo?.channelSource = "thirdPage"
        // The purchase is skipped when purchaseBusiness is null, but the callback removal and
        // finish still run.
        purchaseBusiness?.startPurchase(activity, purchaseInfo)
        // The WEBVIEW callback is removed before the activity finishes, so it is not invoked
        // during the closing.
        SDKCallbackInstance.getInstance().removeCallback(SDKCallbackType.WEBVIEW)
        activity.finish()
    }

    /**
     * 通知游戏账号绑定信息
     */
    private fun callbackAccountBindInfo2Game(userType: UserType, msg: String?) {
        LogHelper.d("GlobalJSPresenter", "callbackAccountBindInfo2Game userType=$userType msg=$msg")
        // Nothing is sent or tracked when the game has not registered an ACCOUNT_BINDINFO
        // callback.
        if (SDKCallbackInstance.getInstance().hasCallback(SDKCallbackType.ACCOUNT_BINDINFO)) {
            //回调给CP
            val callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackType.ACCOUNT_BINDINFO)
            val params = HashMap<String, String?>(8)
            // USER_TYPE reflects the current session's user type; the userType argument is used
            // only for the tracking call.
            params["USER_TYPE"] = UserInformation.getInstance().getCurUserType().toString()
            params["msg"] = msg
            params["UID"] = UserInformation.getInstance().getUserId()
            params["GAME_TOKEN"] = UserInformation.getInstance().getGameToken()
            params["TIMESTAMP"] = UserInformation.getInstance().getLoginTimeStamp()
            RiverDataMonitor.getInstance().trackBindCallback(CallLoginType.get(userType))
            AccountManager.callback(params, callback)
        }
    }

    /**
     * 隐藏webView返回操作
     *
     * @param jsonParams 回调参数
     */
    fun hideNavContainerBack(jsonParams: String?, callback: JsCallback) {
        LogHelper.d("GlobalJSPresenter", "hideNavContainerBack jsonParams=$jsonParams callback=$callback")
        LogHelper.i(logTag, "hideNavContainerBack jsonParams:$jsonParams")
        val json: JSONObject
        try {
            json = JSONObject(jsonParams)
        } catch (exception: Exception) {
            exception.printStackTrace()
            LogHelper.e(logTag, "hideNavContainerBack Exception = $exception")
            return
        }

        val callbackTag = json.optString(CALLBACK_KEY)
        // The reply always reports success with an empty message and no data; this method itself
        // changes nothing else.
        val jsParams = JSParams<Any>(
            isSuccess = "1",
            msg = ""
        )
        val jsonParams = GsonProvider.getGson().toJson(jsParams)
        LogHelper.d(logTag, "hideNavContainerBack callback js params = $jsonParams")
        callback.onFinished(callbackTag, jsonParams)
    }

    /**
     * js层协议确认结束
     *
     * @param context
     * @param jsonParams {consentMode=""}
     */
    fun viewProtocolFinish(context: Context?, jsonParams: String?) {
        LogHelper.d("GlobalJSPresenter", "viewProtocolFinish context=$context jsonParams=$jsonParams")
        val json: JSONObject
        try {
            json = JSONObject(jsonParams)
        } catch (exception: Exception) {
            exception.printStackTrace()
            LogHelper.e(logTag, "viewProtocolFinish Exception = $exception")
            return
        }

        // A missing consentMode becomes an empty string, and that same value is stored, tracked
        // and passed to the Firebase wrapper, in that order.
        val consentMode = json.optString("consentMode")
        UserInformation.getInstance().setDMAStatus(consentMode)
        val params = HashMap<String, Any>(2)
        params["dmaType"] = consentMode
        ConsentTracker().track(context, params)
        FirebaseWrapper.getInstance().setFirebaseConsentMode(context, consentMode)
    }

    /**
     * H5传入的平台类型标识转换为[UserType]
     */
    private fun toUserType(type: String): UserType {
        LogHelper.d("GlobalJSPresenter", "toUserType type=$type")
        // The codes match the platform labels used in buildPlatBindInfoWithPopStatus plus "mg";
        // "gc" and any unknown code map to NULL_TYPE.
        return when (type) {
            "em" -> UserType.EMAIL_TYPE
            "ph" -> UserType.PHONE_TYPE
            "fb" -> UserType.FACEBOOK_TYPE
            "tw" -> UserType.TWITTER_TYPE
            "ln" -> UserType.LINE_TYPE
            "nv" -> UserType.NAVER_TYPE
            "gp" -> UserType.GOOGLE_TYPE
            "hw" -> UserType.HUAWEI_TYPE
            "vk" -> UserType.VK_TYPE
            "mg" -> UserType.MIGRATE_CODE
            else -> UserType.NULL_TYPE
        }
    }

    /**
     * Recursively converts a JSONObject into mutable Kotlin maps and lists; JSON null values stay
     * as JSONObject.NULL.
     */
    private fun JSONObject.toMap(): MutableMap<String, Any?> {
        LogHelper.d("GlobalJSPresenter", "toMap \$this\$toMap=$this")
        val map = mutableMapOf<String, Any?>()
        val keys = keys()
        while (keys.hasNext()) {
            val key = keys.next()
            var value = get(key)

            // Nested arrays and objects are converted in place, so the result contains no org.json
            // containers.
            when (value) {
                is JSONArray -> value = value.toList()
                is JSONObject -> value = value.toMap()
            }
            map[key] = value
        }
        return map
    }

    /**
     * Converts an array element by element in index order, recursing into nested arrays and
     * objects just as toMap does.
     */
    private fun JSONArray.toList(): List<Any?> {
        LogHelper.d("GlobalJSPresenter", "toList \$this\$toList=$this")
        val list = ArrayList<Any?>()
        (0 until length()).forEach { i ->
            var value = get(i)
            when (value) {
                is JSONArray -> value = value.toList()
                is JSONObject -> value = value.toMap()
            }
            list.add((value))
        }
        return list
    }

    companion object{
        init {
            LogHelper.d("GlobalJSPresenter", "<clinit>")
        }

        /**
         * Value that buildPlatBindInfoWithPopStatus compares sdkPopStatus against to set the pop
         * flag in the reply.
         */
        private const val ENABLED_FLAG = "1"
        /** 视频压缩参数 */
        const val PRESET_LEVEL = "presetLevel"
        const val BIT_RATE_LEVEL = "bitRateLevel"
        const val BIT_RATE_IN_MBPS = "bitRateInMbps"
        const val MAX_DURATION = "maxDuration"
        const val MAX_SIZE = "maxSize"
        const val COMPRESS_LOADING_COLOR = "compressLoadingColor"

        /** [uploadLog]参数Key */
        private const val FEEDBACK_ID = "feedbackId"
        private const val UPLOAD_RELATE_ID = "uploadRelateId"
        private const val UPLOAD_ID = "uploadId"
        private const val TOKEN = "token"

        /** [openLink]参数Key */
        private const val PAGE_ORIENTATION = "pageOrientation"

        /** [onPopupWindowFinished]参数Key  */
        const val IS_REFUSED_CLOSED = "isRefusedClosed"

        const val IS_FAILED = "isFailed"

        /**商品相关key*/
        const val PRODUCT_ID ="productId"
        const val CP_PRODUCT_ID ="cpProductId"
        const val ACTIVITY_ID = "activityId"
        const val TCA_ACTION_ID ="tcaActionId"
        const val DEEP_LINK_ID ="deepLinkId"
        const val PURCHASE_TYPE = "purchaseType"
        const val PRODUCT_DETAILS = "productDetails"

        /**JS参数key*/
        const val CALLBACK_KEY = "callback"
        const val TYPE_KEY = "type"
        const val CODE_KEY = "code"
        const val RESULT_KEY = "result"
        const val MSG_KEY = "msg"
        const val EXTEND_KEY = "extend"
        /**
         * Password field name read by switchAccount and placed into the login bundle.
         */
        const val PASSWORD_KEY = "pw"
        const val URL_KEY = "url"
        const val WAY_KEY = "way"
        const val GOOGLE_PAY_WAY = "googlePay"
        const val THIRD_TYPE_KEY = "thridType"
        const val CONTENT_KEY = "content"
        const val LOGIN_DIR_KEY = "loginDir"
        const val APPEND_PARAMS_KEY = "appendParams"
        const val TITLE_KEY = "title"
        const val ACCOUNT_KEY = "account"
        const val PHONE_CODE_KEY = "phoneCode"
        const val CHECK_IS_BIND_KEY = "checkIsBind"
        const val IS_SUB_GAME_NEWS_KEY = "isSubGameNews"
        const val IS_BIND_EMAIL_KEY = "IS_BIND_EMAIL"
        const val IS_BIND_PHONE_KEY = "IS_BIND_PHONE"
        /**
         * These literal values are used only by syncPlatformIDBindInfo, while the account flows
         * use the two-letter codes "em" and "ph".
         */
        const val EMAIL_KEY = "email"
        const val PHONE_KEY = "phone"
    }
}
