/*
 * Fetches SDK configuration from a server, checks its signature, and stores it as flat string
 * settings that typed getters later read back. init signs a POST request with the configured game
 * code, secret key, hashed Android ID and a timestamp, then enqueues it. When the response has a
 * result of 1, handleCloudSettings parses its data field and checks the _sign with verifySign. The
 * three put methods then copy fields into one Bundle, which is written to settingsStore.
 * getSettings, getTwitterSettings and getFacebookSettings read the same keys from that store, so
 * each key string written by a put method must match the one its getter reads.
 */
package com.lanrato.riversdk.settings

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.cloudsettings.RiverSDKSettings
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.data.PrefStore
import com.lanrato.riversdk.request.NetRequestManager
import com.lanrato.riversdk.request.NetRequestMessage
import com.lanrato.riversdk.settings2.SettingsStore
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.SignUtils2
import com.lanrato.riversdk.EventMapEncoder
import com.lanrato.riversdk.StringUtils
import com.lanrato.riversdk.TimeUtils2
import org.json.JSONObject

object CloudSettingsMgr {

    private const val TAG = "SDKCloudSettingsMgr"

    /**
     * Single store shared by every writer and reader in this object. A key it does not hold yields
     * whatever default the calling getter passes.
     */
    private val settingsStore: PrefStore = SettingsStore()

    /**
     * Copies each listed field of the top-level data object into the bundle under a RIVERSDK_ key.
     * optString turns numbers and booleans into text and gives an empty string for a missing key.
     * So when sdkData is non-null, every listed key gets an entry; a null sdkData adds nothing.
     */
    private fun putSdkSettings(sdkData: JSONObject?, bundle: Bundle) {
        if (sdkData != null) {
            // 用户中心标签
            val userCenterTag = sdkData.optString("userCenterTag", "")
            // 游戏是否允许玩家关闭登录窗口
            val allowCloseLoginView = sdkData.optString("allowCloseLoginView", "")
            // 是否展示SDK的登录界面关闭按钮
            val showSdkLoginCloseBtn = sdkData.optString("showSDKLoginCloseBtn", "")
            // 是否展示SDK内的登录界面logo
            val showSdkLogo = sdkData.optString("showSDKLogo", "")
            // 支付错误弹窗开关
            val showBillingErrorDialog = sdkData.optString("showBillingErrorDialog", "")
            // 是否开启SDK更新
            val openSdkUpdate = sdkData.optString("openSDKUpdate", "")
            // 通知开关
            val showNotificationDialog = sdkData.optString("showNotificationDialog", "")
            // 是否开启 web view 预加载
            val openWebPreload = sdkData.optString("openWebPreload", "")
            // 用户模式
            val userMode = sdkData.optString("userMode", "")
            // app语言
            val appLanguage = sdkData.optString("appLanguage", "")
            // 支持的第三方登录列表
            val thirdLoginList = sdkData.optString("thirdLoginList", "")
            // 手机区号列表
            val phoneAreaCodeList = sdkData.optString("phoneAreaCodeList", "")
            // 前登录界面开关
            val showKoreanPreLoginView = sdkData.optString("showKoreanPreLoginView", "")
            // 欢迎界面开关
            val showWelcomeDialog = sdkData.optString("showWelcomeDialog", "")
            // PlayPoint 产品id
            val playPointsProductIds = sdkData.optString("playPointsProductIds", "")
            // 礼品卡 产品id
            val giftCardProductIds = sdkData.optString("giftCardProductIds", "")
            // 预注册 产品id
            val preRegisterProductId = sdkData.optString("preRegisterProductId", "")
            // 韩国年龄等级
            val koreanAgeLevel = sdkData.optString("koreanAgeLevel", "")
            // 品牌二级域名
            val brandSld = sdkData.optString("brandSLD", "")
            // 品牌顶级域名
            val brandTld = sdkData.optString("brandTLD", "")
            // 需要屏蔽事件上报的 url 路径
            val blockNetReportUrlPathList = sdkData.optString("blockNetReportUrlPathList", "")
            // 允许事件上报的 url 路径
            val allowNetReportUrlPathList = sdkData.optString("allowNetReportUrlPathList", "")
            // 收集 PP 的 action
            val collectPpAction = sdkData.optString("collectPPAction", "")
            // SDK 安全等级
            val sdkSecurityLevel = sdkData.optString("sdkSecurityLevel", "")
            // The product cache switch and its memory and file expiry times are kept as the
            // server's raw text; no unit or number check happens here.
            val openProductCache = sdkData.optString("openProductCache", "")
            val productMemoCacheExpiredTime = sdkData.optString("productMemoCacheExpiredTime", "")
            val productFileCacheExpiredTime = sdkData.optString("productFileCacheExpiredTime", "")
            // sdk 是否使用参数加密传输
            val sdkUseParamsEncrypt = sdkData.optString("sdkUseParamsEncrypt", "")
            // 支付模式
            val purchaseMode = sdkData.optString("purchaseMode", "")
            // iaa 配置
            val iaaConfig = sdkData.optString("iaaConfig", "")
            // Like the fields above, these are copied as text; a value that is a JSON object or
            // array becomes its JSON string form through optString.
            val sdkFpConfig = sdkData.optString("sdkFpConfig", "")
            val sdkNetworkLatencyReport = sdkData.optString("sdkNetworkLatencyReport", "")
            val googleLoginLib = sdkData.optString("googleLoginLib", "")

            // Bundle key names differ from the JSON names, e.g. showKoreanPreLoginView goes to
            // RIVERSDK_SHOW_PRE_LOGIN_VIEW and koreanAgeLevel to RIVERSDK_KOREA_AGE_LEVEL.
            // getSettings reads these exact bundle keys, so renaming one here needs the same
            // change there.
            bundle.putString("RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW", allowCloseLoginView)
            bundle.putString("RIVERSDK_SHOW_SDK_LOGIN_CLOSE_BTN", showSdkLoginCloseBtn)
            bundle.putString("RIVERSDK_SHOW_SDK_LOGO", showSdkLogo)
            bundle.putString("RIVERSDK_SHOW_BILLING_ERROR_DIALOG", showBillingErrorDialog)
            bundle.putString("RIVERSDK_OPEN_SDK_UPDATE", openSdkUpdate)
            bundle.putString("RIVERSDK_USER_MODE", userMode)
            bundle.putString("RIVERSDK_APP_LANGUAGE", appLanguage)
            bundle.putString("RIVERSDK_THIRD_LOGIN_LIST", thirdLoginList)
            bundle.putString("RIVERSDK_AREA_CODE_LIST", phoneAreaCodeList)
            bundle.putString("RIVERSDK_SHOW_PRE_LOGIN_VIEW", showKoreanPreLoginView)
            bundle.putString("RIVERSDK_SHOW_WELCOME_DIALOG", showWelcomeDialog)
            bundle.putString("RIVERSDK_PLAYPOINTS_PRODUCTIDS", playPointsProductIds)
            bundle.putString("RIVERSDK_GIFTCARD_PRODUCTIDS", giftCardProductIds)
            bundle.putString("RIVERSDK_PREREGISTER_PRODUCTID", preRegisterProductId)
            bundle.putString("RIVERSDK_KOREA_AGE_LEVEL", koreanAgeLevel)
            bundle.putString("RIVERSDK_USERCENTER_TAG", userCenterTag)
            bundle.putString("RIVERSDK_BRAND_TLD", brandTld)
            bundle.putString("RIVERSDK_BRAND_SLD", brandSld)
            bundle.putString("RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS", blockNetReportUrlPathList)
            bundle.putString("RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS", allowNetReportUrlPathList)
            bundle.putString("RIVERSDK_SHOW_NOTIFICATION_DIALOG", showNotificationDialog)
            bundle.putString("RIVERSDK_COLLECT_PPACTION", collectPpAction)
            bundle.putString("RIVERSDK_SECURITY_LEVEL", sdkSecurityLevel)
            bundle.putString("RIVERSDK_OPEN_PRODUCT_CACHE", openProductCache)
            bundle.putString("RIVERSDK_PRODUCT_CACHE_MEMO_EXPIRED_TIME", productMemoCacheExpiredTime)
            bundle.putString("RIVERSDK_PRODUCT_CACHE_FILE_EXPIRED_TIME", productFileCacheExpiredTime)
            bundle.putString("RIVERSDK_SDK_USE_PARAMS_ENCRYPT", sdkUseParamsEncrypt)
            bundle.putString("RIVERSDK_PURCHASE_MODE", purchaseMode)
            bundle.putString("RIVERSDK_SDK_IAA_CONFIG", iaaConfig)
            bundle.putString("RIVERSDK_OPEN_WEB_PRELOAD", openWebPreload)
            bundle.putString("RIVERSDK_SDK_FP_CONFIG", sdkFpConfig)
            bundle.putString("RIVERSDK_SDK_NETWORK_LATENCY_REPORT", sdkNetworkLatencyReport)
            bundle.putString("RIVERSDK_GOOGLE_LOGIN_LIB", googleLoginLib)
        }
    }

    /**
     * Reads the Twitter fields from the same top-level data object, not a nested one. twLoginType
     * defaults to "1" when absent, matching the 1 that getTwitterSettings falls back to for an
     * empty stored value.
     */
    private fun putTwitterSettings(twitterData: JSONObject?, bundle: Bundle) {
        if (twitterData != null) {
            // Twitter consumer key
            val twConsumerKey = twitterData.optString("twConsumerKey", "")
            // Twitter consumer secret
            val twConsumerSecret = twitterData.optString("twConsumerSecret", "")
            // 推特登录方式
            val twLoginType = twitterData.optString("twLoginType", "1")
            bundle.putString("TWITTER_CONSUMER_KEY", twConsumerKey)
            bundle.putString("TWITTER_CONSUMER_SECRET", twConsumerSecret)
            bundle.putString("TWITTER_LOGIN_TYPE", twLoginType)
        }
    }

    /**
     * Starts an asynchronous fetch and returns once the request is queued; settings change only
     * later, inside the success callback. The sign is the MD5 of secretKey, hashed Android ID,
     * game code and timestamp, joined in that order with no separator, so the server must rebuild
     * it the same way. Network errors and unsuccessful results are only logged, and the caller is
     * not notified.
     */
    fun init(context: Context, url: String) {
        LogHelper.d(TAG, "init context=$context url=$url")
        val timeStamp = TimeUtils2.getTimeStamp()
        val gamecode = SDKInformation.getInstance().configDataMap.getStringData(
            "GAMECODE")
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData(
            "SECRETKEY")
        var signPart = secretKey
        signPart += SDKInformation.getInstance().hashedAndroidId
        signPart += gamecode
        signPart += timeStamp
        val sign = SignUtils2.md5(signPart)
        val bundle = Bundle(5)
        bundle.putString("gameId",
                SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        )
        bundle.putString("gameCode", gamecode)
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("sign", sign)
        val requestManager = NetRequestManager
            .getInstance()
        val message = NetRequestMessage.obtain<JSONObject>().apply {
            this.context = context
            maxRetryTimes = 3
            setUrl(url)
            requestMethod = NetRequestMessage.RequestMethod.POST
            setRequestEntity(RequestEntity.obtain(bundle))
            requestMethod = NetRequestMessage.RequestMethod.POST
            callback = object : ResponseCallback<JSONObject> {

                override fun callbackError(error: String) {
                    LogHelper.w(TAG, "init net error msg = " + error)
                }

                override fun callbackSuccess(result: JSONObject?) {
                    // optInt gives 0 when result is absent or not numeric, so only an explicit
                    // result of 1, as in {"result":1,"data":"..."}, counts as success. A null
                    // result is logged with msg shown as null.
                    val success: Boolean = result != null && result.optInt("result") == 1
                    if (success) {
                        LogHelper.i(TAG, "init success!")
                        // The secretKey captured from the enclosing init call is reused, so the
                        // payload is verified with the same key that signed the request.
                        handleCloudSettings(context, result, secretKey)
                    } else {
                        LogHelper.w(TAG, "init fail msg = " + result?.optString("msg"))
                    }
                }
            }
        }
        requestManager.enqueue(message)
    }

    /**
     * Builds TwitterSettings from stored strings. An empty or missing login type gives 1, while a
     * non-numeric stored value makes toInt throw NumberFormatException.
     */
    fun getTwitterSettings(context: Context?): TwitterSettings {
        val twConsumerKey = settingsStore.getString(context, "TWITTER_CONSUMER_KEY", "")
        val twConsumerSecret = settingsStore.getString(context, "TWITTER_CONSUMER_SECRET", "")
        val twLoginType = settingsStore.getString(context, "TWITTER_LOGIN_TYPE", "").let {
            if (it.isNotEmpty()) {
                it.toInt()
            } else {
                1
            }
        }
        return TwitterSettings(twConsumerKey, twConsumerSecret, twLoginType)
    }

    /**
     * Only the login type is read from the store; the app ID and client token are always returned
     * as empty strings. Parsing matches getTwitterSettings: empty gives 1, and a non-numeric value
     * throws.
     */
    fun getFacebookSettings(context: Context?): FacebookSettings {
        val fbLoginType = settingsStore.getString(context, "FACEBOOK_LOGIN_TYPE", "").let {
            if (it.isNotEmpty()) {
                it.toInt()
            } else {
                1
            }
        }
        return FacebookSettings("", "", fbLoginType)
    }

    fun getSetting(context: Context?, key: String, defaultVal: String?) =
        settingsStore.getString(context, key, defaultVal)

    /**
     * Reassembles RiverSDKSettings from the stored strings. Only the third-party login list and
     * the area code list are parsed; every other field is passed through as text, as an empty
     * string when the key is absent.
     */
    fun getSettings(context: Context?): RiverSDKSettings {
        val thirdLoginList: String? =
            getSetting(context, "RIVERSDK_THIRD_LOGIN_LIST", "").let {
            it.ifEmpty { null }
        }
        val areaCodeList: String? =
            getSetting(context, "RIVERSDK_AREA_CODE_LIST", "").let {
            it.ifEmpty { null }
        }
        val userMode = getSetting(context, "RIVERSDK_USER_MODE", "")
        val appLanguage = getSetting(context, "RIVERSDK_APP_LANGUAGE", "")
        var thirdLogins: MutableList<String> = mutableListOf<String>().toMutableList()
        var areaCodes: MutableList<String> = mutableListOf<String>().toMutableList()
        // Empty stored lists were turned into null above, so they stay empty lists instead of
        // becoming [""] from splitting an empty string. For example, "google,facebook" gives
        // [google, facebook], while "a,,b" keeps the empty middle element, and spaces are not
        // trimmed.
        if (thirdLoginList != null) {
            thirdLogins = thirdLoginList.split(",").toMutableList()
        }
        if (areaCodeList != null) {
            areaCodes = areaCodeList.split(",").toMutableList()
        }
        val showSdkLogo = getSetting(context, "RIVERSDK_SHOW_SDK_LOGO", "")
        val showWelcomeDialog =
            getSetting(context, "RIVERSDK_SHOW_WELCOME_DIALOG", "")
        val showBillingErrorDialog =
            getSetting(context, "RIVERSDK_SHOW_BILLING_ERROR_DIALOG", "")
        val showKoreanPreloginView =
            getSetting(context, "RIVERSDK_SHOW_PRE_LOGIN_VIEW", "")
        val openSdkUpdate = getSetting(context, "RIVERSDK_OPEN_SDK_UPDATE", "")
        val playPointsProductIds =
            getSetting(context, "RIVERSDK_PLAYPOINTS_PRODUCTIDS", "")
        val preRegisterProductId =
            getSetting(context, "RIVERSDK_PREREGISTER_PRODUCTID", "")
        val giftCardProductIds =
            getSetting(context, "RIVERSDK_GIFTCARD_PRODUCTIDS", "")
        val userCenterTag = getSetting(context, "RIVERSDK_USERCENTER_TAG", "")
        val koreaAgeLevel = getSetting(context, "RIVERSDK_KOREA_AGE_LEVEL", "")
        val allowCloseLoginView =
            getSetting(context, "RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW", "")
        val showSdkLoginCloseBtn =
            getSetting(context, "RIVERSDK_SHOW_SDK_LOGIN_CLOSE_BTN", "")
        val openWebPreload = getSetting(context, "RIVERSDK_OPEN_WEB_PRELOAD", "")
        val brandSLD = getSetting(context, "RIVERSDK_BRAND_SLD", "")
        val brandTLD = getSetting(context, "RIVERSDK_BRAND_TLD", "")
        val showNotificationDialog =
            getSetting(context, "RIVERSDK_SHOW_NOTIFICATION_DIALOG", "")
        val allowUrlPaths =
            getSetting(context, "RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS", "")
        val blockUrlPaths =
            getSetting(context, "RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS", "")
        val collectPPAction = getSetting(context, "RIVERSDK_COLLECT_PPACTION", "")
        val securityLevel = getSetting(context, "RIVERSDK_SECURITY_LEVEL", "")
        val openProductCache = getSetting(context, "RIVERSDK_OPEN_PRODUCT_CACHE", "")
        val productCacheMemoExpiredTime = getSetting(
            context,
            "RIVERSDK_PRODUCT_CACHE_MEMO_EXPIRED_TIME",
            ""
        )
        val productCacheFileExpiredTime = getSetting(
            context,
            "RIVERSDK_PRODUCT_CACHE_FILE_EXPIRED_TIME",
            ""
        )
        val purchaseModeStr = getSetting(context, "RIVERSDK_PURCHASE_MODE", "")
        val sdkUseParamsEncrypt = getSetting(context, "RIVERSDK_SDK_USE_PARAMS_ENCRYPT", "")
        val sdkIaaConfig = getSetting(context, "RIVERSDK_SDK_IAA_CONFIG", "")
        val sdkFpConfig = getSetting(context, "RIVERSDK_SDK_FP_CONFIG", "")
        val sdkNetworkLatencyReport = getSetting(
            context,
            "RIVERSDK_SDK_NETWORK_LATENCY_REPORT",
            ""
        )
        val googleLoginLib = getSetting(context, "RIVERSDK_GOOGLE_LOGIN_LIB", "")

        // Arguments are positional and must follow the RiverSDKSettings constructor order, which
        // differs from the order the values are read above. Swapping two adjacent String arguments
        // would still compile.
        return RiverSDKSettings(allowCloseLoginView, showSdkLoginCloseBtn, showSdkLogo,
            showBillingErrorDialog, openSdkUpdate, showNotificationDialog, openWebPreload,
            userMode, appLanguage, thirdLogins, areaCodes, showKoreanPreloginView,
            showWelcomeDialog, playPointsProductIds, giftCardProductIds, preRegisterProductId,
            koreaAgeLevel, brandTLD, brandSLD, userCenterTag, blockUrlPaths, allowUrlPaths,
            collectPPAction, securityLevel, purchaseModeStr, openProductCache,
            productCacheMemoExpiredTime, productCacheFileExpiredTime, sdkUseParamsEncrypt,
            sdkIaaConfig, sdkFpConfig, sdkNetworkLatencyReport, googleLoginLib)
    }

    /**
     * data arrives as a JSON string inside the response, not as a nested object, so it is parsed
     * separately. Malformed text makes the JSONObject constructor throw JSONException, which is
     * not caught here.
     */
    private fun handleCloudSettings(context: Context, result: JSONObject, secretKey: String) {
        val dataInfo = result.optString("data")
        if (dataInfo.isNullOrEmpty()) {
            LogHelper.w(TAG, "handleCloudSettings init data is null")
            return
        }
        val dataJson = JSONObject(dataInfo)
        // 验证数据
        val verify = verifySign(dataJson, secretKey)
        // An unverified payload is dropped as a whole, and the store is left as it was.
        if (!verify) {
            LogHelper.w(TAG, "handleCloudSettings dataJson is invalid!")
            return
        }
        // All three put methods read from the same flat dataJson and fill one bundle, so
        // settingsStore.setBundle receives every key in a single call.
        val bundle = Bundle()
        putTwitterSettings(dataJson, bundle)
        putFacebookSettings(dataJson, bundle)
        putSdkSettings(dataJson, bundle)
        settingsStore.setBundle(context, bundle)
    }

    /**
     * Login type defaults to "1" when fbLoginType is absent, in line with the fallback of 1 in
     * getFacebookSettings.
     */
    private fun putFacebookSettings(fbData: JSONObject?, bundle: Bundle) {
        if (fbData != null) {
            // facebook 登录类型
            val fbLoginType = fbData.optString("fbLoginType", "1")
            bundle.putString("FACEBOOK_LOGIN_TYPE", fbLoginType)
        }
    }

    /**
     * Recomputes the payload signature. The JSON is flattened to a map and _sign is taken out.
     * SignUtils.buildSignString joins the rest with "&" plus the secret key as suffix, and the MD5
     * of that string must equal the removed _sign.
     */
    private fun verifySign(dataJson: JSONObject?, secretKey: String): Boolean {
        if (dataJson != null) {
            StringUtils.isEmpty(dataJson.optString("_sign"))
        }
        val map = EventMapEncoder.jsonToMap(dataJson.toString())
        // 签名字段不参与签名计算，取出后用于比对
        val sign = map.remove("_sign") as String?
        val serverSignPart = HashMap(map)
        val serverSign =
                SignUtils.buildSignString(serverSignPart, "&$secretKey", false)
        val md5 = SignUtils2.md5(serverSign)
        return md5 == sign
    }
}
