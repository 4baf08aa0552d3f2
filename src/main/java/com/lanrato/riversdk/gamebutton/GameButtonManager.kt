/*
 * Fetches in-game button configurations for the current role, tags each button link so that a
 * later open can be recognised, and hands the list to the game once through the registered
 * GAME_BUTTON callback. requestGameButtonList posts the role and event data from buildBaseBundle,
 * and RefreshListCallback passes the reply to applyGameButtonConfig. That method parses the reply,
 * rewrites the button URLs, stores the result under the current roleId and, unless it came from a
 * push, calls sendCallbackToGame, which removes the entry it delivers. handleGameButtonUrl
 * recognises the tagged links and reports the click, and logout or account-switch events clear the
 * stored configs.
 */
package com.lanrato.riversdk.gamebutton

import android.content.Context
import android.os.Bundle
import android.util.ArrayMap
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.tca.model.RecordEvent
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.global.gamebtn.model.GameButtonConfig
import com.lanrato.riversdk.global.gamebtn.model.GameButtonList
import com.lanrato.riversdk.request.NetRequestUtil
import com.lanrato.riversdk.eventbus.EventBus
import com.lanrato.riversdk.eventbus.EventListener2
import com.lanrato.riversdk.EventMapEncoder
import com.lanrato.riversdk.GsonProvider
import com.lanrato.riversdk.StringUtils
import com.lanrato.riversdk.TaskExecutor
import com.lanrato.riversdk.event.Event
import com.lanrato.riversdk.eventrecord.EventRecordService
import com.lanrato.riversdk.eventrecord.EventRecordStore
import com.lanrato.riversdk.domain.DomainUrls
import com.google.gson.reflect.TypeToken
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.regex.Pattern
import org.json.JSONObject

/**
 * 游戏内个性化按钮管理类
 */
object GameButtonManager {

    private val TAG = "GameButtonMgrV2"

    /**
     * Appended as the pair "cfriversdkbiz=gameButton" by appendReportParams and matched again by
     * isGameButtonUrl, so changing either value stops links built earlier from being recognised.
     */
    private val BIZ_PATH = "cfriversdkbiz"
    private val BUTTON_PATH = "gameButton"

    private val EVENT_NAME = "game_button"
    /**
     * Query name that carries the button id; appendReportParams writes it and extractReportParam
     * reads it back.
     */
    private val REPORT_PARAM_NAME = "sdkBizReportParam"
    private val CALLBACK_ACTION = "sdk_callback"
    private val OPEN_LINK_ACTION = "open_link"

    private val LIST_KEY = "list"

    /**
     * With FROM_PUSH, applyGameButtonConfig only stores the config; any other value also delivers
     * it to the game at once.
     */
    const val FROM_PUSH = 1
    const val FROM_MANUAL = 2

    /**
     * Stays null until setEventRecordService is called; while null, buildBaseBundle sends an empty
     * buttonEvent.
     */
    private var eventRecordStore: EventRecordStore? = null

    /**
     * Keyed by roleId, holding at most one config per role; sendCallbackToGame removes an entry
     * once it has been delivered.
     */
    private val gameButtonConfigs = LinkedHashMap<String, GameButtonConfig>()

    /**
     * Runs on first access to the object, so both account listeners exist from then on.
     */
    init {
        EventBus.register(AccountChangeReceiver("LOGOUT"))
        EventBus.register(AccountChangeReceiver("SWITCH_ACCOUNT"))
    }

    /**
     * Returns null for empty input or for any Gson exception, and callers treat null the same as
     * an invalid config.
     */
    private fun parseConfig(config: String): GameButtonConfig? {
        var result: GameButtonConfig? = null
        if (!StringUtils.isEmpty(config)) {
            try {
                result = GsonProvider.getGson().fromJson(config, GameButtonConfig::class.java)
            } catch (e: Exception) {
                LogHelper.w(TAG, "parseGameBtnConfig error!!")
            }
        }
        return result
    }

    private fun buildBaseBundle(): Bundle {
        val sdkInformation = SDKInformation.getInstance()
        val userInformation = UserInformation.getInstance()
        val productId = sdkInformation.configDataMap.getStringData(
            "PRODUCTID"
        )
        val loginAccount = userInformation.loginAccount
        val uid = userInformation.userId
        val roleId = userInformation.roleId
        val serverId = userInformation.serverId
        val roleLevel = userInformation.roleLevel
        val roleName = userInformation.roleName

        val bundle = Bundle(8)
        bundle.putString("gameId", productId)
        bundle.putString("loginAccount", loginAccount)
        bundle.putString("uid", uid)
        bundle.putString("roleId", roleId)
        bundle.putString("roleLevel", roleLevel)
        bundle.putString("serverId", serverId)
        bundle.putString("roleName", roleName)
        // Events for the current role are grouped by name in first-seen order, for example
        // (a,1),(b,2),(a,3) becomes {a:[1,3], b:[2]}, and a null value becomes "".
        val events = eventRecordStore?.queryEvents(roleId)

        val eventMap = LinkedHashMap<String, MutableList<String>>()
        if (events != null && events.isNotEmpty()) {
            for (event: RecordEvent in events) {
                if (eventMap.containsKey(event.eventName))
                    eventMap[event.eventName]?.add(event.eventValue ?: "")
                else
                    eventMap[event.eventName!!] = mutableListOf(event.eventValue ?: "")
            }
        }
        // When there are no events, an empty string is sent rather than an encoded empty map.
        var encode = ""
        if (eventMap.isNotEmpty())
            encode = EventMapEncoder.encode(eventMap)
        bundle.putString("buttonEvent", encode)
        return bundle
    }

    fun setEventRecordService(context: Context?, service: EventRecordService) {
        // The cast requires the service to also be an EventRecordStore, or a ClassCastException is
        // thrown.
        this.eventRecordStore = service as EventRecordStore?
    }

    fun loadGameButtons() {
        val userInformation = UserInformation.getInstance()
        // Delivers now if no role is set or a config is already cached for the role. Otherwise it
        // tries once more after 3000 ms, by which time a reply to requestGameButtonList may have
        // stored one.
        if (StringUtils.isEmpty(userInformation.roleId)
            || gameButtonConfigs.containsKey(userInformation.roleId)
        ) {
            sendCallbackToGame()
        } else {
            TaskExecutor.getInstance().postDelayed(Runnable { deliverPendingCallback() }, 3000L)
        }
    }

    fun clearCache() {
        gameButtonConfigs.clear()
    }

    fun applyGameButtonConfig(from: Int, gameBtnData: JSONObject?) {
        LogHelper.d(TAG, "setGameBtnConfig from=$from gameBtnData=$gameBtnData")
        if (gameBtnData == null) {
            return
        }

        // A null body or an invalid config is dropped silently and leaves any earlier config for
        // the role in place.
        val config = parseConfig(gameBtnData.toString())
        if (config == null || !config.isValid) {
            return
        }

        // URLs are rewritten before storing, so the game receives links that already carry the
        // tags.
        appendReportParams(config)
        gameButtonConfigs[UserInformation.getInstance().roleId] = config
        if (from != FROM_PUSH) {
            sendCallbackToGame()
        }
    }

    /**
     * 判断url是否为游戏按钮的业务链接
     */
    private fun isGameButtonUrl(url: String): Boolean {
        // Plain substring checks anywhere in the URL, not a check of a parsed query parameter.
        return StringUtils.isNotEmpty(url) && url.contains(BIZ_PATH) && url.contains(BUTTON_PATH)
    }

    private fun deliverPendingCallback() {
        sendCallbackToGame()
    }

    private fun appendReportParams(config: GameButtonConfig?) {
        if (config == null || !config.isDataValid) {
            return
        }
        val buttons = config.data!!.list!!
        for (button in buttons) {
            if (!button.isValid) {
                continue
            }
            // For example, "page" becomes "page?cfriversdkbiz=gameButton&sdkBizReportParam=7", and
            // "page?a=1" gets "&" instead of "?". Invalid buttons are left untouched.
            val urlBuilder = StringBuilder(button.url!!)
            if (button.url!!.contains("?")) {
                urlBuilder.append("&")
            } else {
                urlBuilder.append("?")
            }
            urlBuilder.append(BIZ_PATH).append("=").append(BUTTON_PATH)
                .append("&").append(REPORT_PARAM_NAME).append("=").append(button.id)
            button.url = urlBuilder.toString()
        }
    }

    /**
     * Joins button ids with commas, so ids 3 and 5 give "3,5"; the trailing comma is deleted
     * afterwards.
     */
    private fun joinButtonIds(buttonConfig: GameButtonConfig?): String? {
        if (buttonConfig == null || !buttonConfig.isDataValid) return null
        val gameBtnList = buttonConfig.data!!.list
        val btnIds = StringBuilder()
        for (button in gameBtnList!!) {
            btnIds.append(button.id)
            btnIds.append(",")
        }
        btnIds.deleteCharAt(btnIds.length - 1)
        return btnIds.toString()
    }

    private fun reportButtonOpen(context: Context?, sdkBizID: String?) {
        // Sends the click request and the tracking event with the same id; if that id is null,
        // trackButtonEvent records nothing.
        val bundle = buildBaseBundle()
        bundle.putString("id", sdkBizID)
        reportGameButtonClick(context, bundle)
        trackButtonEvent(OPEN_LINK_ACTION, sdkBizID)
    }

    private fun trackButtonEvent(actionType: String?, ids: String?) {
        // Both the action and the ids must be non-empty, or no event is tracked.
        if (StringUtils.isNotEmpty(actionType) && StringUtils.isNotEmpty(ids)) {
            val properties = ArrayMap<String, Any?>(4)
            properties["action_type"] = actionType
            properties["sdk_btn_id"] = ids
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", EVENT_NAME, properties)
        }
    }

    private fun sendCallbackToGame() {
        // Delivery requires a registered GAME_BUTTON callback and a valid config for the current
        // role; result code 1 carries a map whose "list" entry is the buttons as a JSON array
        // string.
        val callback = SDKCallbackInstance.getInstance()
            .getCallback(
                SDKCallbackInstance.SDKCallbackType.GAME_BUTTON, null
            )
        if (callback != null) {
            val roleId = UserInformation.getInstance().roleId
            if (gameButtonConfigs.containsKey(roleId)) {
                val gameButtonConfig = gameButtonConfigs[roleId]
                if (gameButtonConfig != null && gameButtonConfig.isValid) {
                    // The entry is removed before it is serialised, so a config reaches the game
                    // at most once; if serialisation throws, it is already gone and nothing is
                    // sent.
                    val config = gameButtonConfigs.remove(roleId)
                    try {
                        val type = GameButtonTypeToken().type
                        val gameBtnList = GsonProvider.getGson()
                            .toJsonTree(config!!.data!!.list, type)
                            .asJsonArray
                        val list = ArrayMap<String, String>(4)
                        list[LIST_KEY] = gameBtnList.toString()
                        LogHelper.d(TAG, "gameButtonCallback2Game gameBtnList:$list")
                        callback.onResult(1, list)
                        // Tracks the delivered ids only after the game callback has returned.
                        trackButtonEvent(CALLBACK_ACTION, joinButtonIds(config))
                        return
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return
                    }
                }
            }
            // Reached when the role has no config or its config is invalid; an invalid config
            // stays in the map.
            LogHelper.w(TAG, "gameButtonCallback2Game gameBtnConfig is invalid!$gameButtonConfigs")
        } else {
            LogHelper.w(TAG, "gameButtonCallback2Game gameBtnCallback is null!")
        }
    }

    /**
     * 提取url中的指定参数，key和value必须用=隔开，不能存在汉字等复杂字符
     *
     * @param url           需要查找的url
     * @param paramName     参数名称
     * @return 指定的参数key所对应的value，如果参数不存在，或者匹配失败，则返回null
     */
    private fun extractQueryParam(url: String, paramName: String): String? {
        var url = url
        var value: String? = null
        //为应对最后一个参数没有以&结尾的情况，此处在最后多加了一个&
        url = "$url&"
        // The value must be letters or digits only; a value such as "4-2" fails the match and
        // yields null, while "name=&" yields "".
        val regex = "(\\?|&){1}#{0,1}$paramName=[a-zA-Z0-9]*(&{1})"
        val p = Pattern.compile(regex)
        val m = p.matcher(url)
        if (m.find()) {
            val param = m.group(0)
            if (param != null) {
                val temp = param.split("=")
                value = temp[1].replace("&", "")
            }
        }
        return value
    }

    /**
     * 提取深层链接中的上报参数
     */
    private fun extractReportParam(words: String): String? {
        var encodeUrl: String? = null
        try {
            // The whole URL is decoded first so that percent-encoded markers are found; a
            // malformed escape throws IllegalArgumentException, and null is returned.
            val url = URLDecoder.decode(words, "UTF-8")
            encodeUrl = extractQueryParam(url, REPORT_PARAM_NAME)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        return encodeUrl
    }

    /**
     * 处理url
     */
    fun handleGameButtonUrl(context: Context?, url: String): Boolean {
        // Returns true whenever both markers are present, even if no id could be extracted, so the
        // caller treats the URL as handled.
        if (isGameButtonUrl(url)) {
            reportButtonOpen(context, extractReportParam(url))
            return true
        }
        return false
    }

    /**
     * 请求游戏按钮列表
     */
    fun requestGameButtonList(context: Context?, from: Int = FROM_MANUAL) {
        val httpUrl = DomainUrls.gameButtonListUrl
        // The request body is the same base bundle used for click reports, and the reply flows
        // back through RefreshListCallback with the caller's source value.
        val entity = RequestEntity.obtain(buildBaseBundle())
        val callback = RefreshListCallback(from)
        NetRequestUtil.getInstance().doPostRequest(context, httpUrl, entity, callback)
    }

    /**
     * The subclass keeps the generic element type at runtime so Gson can serialise the button list
     * with the right type.
     */
    internal class GameButtonTypeToken : TypeToken<List<GameButtonList.GameButton>>()

    /**
     * One receiver is created for each event type, and both are registered in the init block.
     */
    class AccountChangeReceiver(eventType: Any) :
        EventListener2<Event>(null, eventType)
    {
        override fun onReceive(event: Event) {
            // Only event code 1 clears the cache; any other code is ignored.
            if (event.code == 1) {
                clearCache()
            }
        }
    }

    /**
     * 刷新游戏按钮列表的请求回调
     *
     * @param from - 数据来源
     */
    internal class RefreshListCallback(private val from: Int) :
        ResponseCallback<JSONObject> {

        override fun callbackSuccess(result: JSONObject?) {
            LogHelper.w(TAG, "refreshGameButtonList callbackSuccess result:" + StringUtils.toLogString(result))
            // A null body is ignored; a non-null one is applied with the source captured when the
            // request was made.
            if (result != null) {
                applyGameButtonConfig(from, result)
            }
        }

        override fun callbackError(error: String) {
            LogHelper.e(TAG, "refreshGameButtonList error :$error")
        }
    }

    /**
     * 上报点击事件
     */
    internal class ReportClickCallback : ResponseCallback<JSONObject> {
        /**
         * Click-report replies are only logged; nothing depends on them.
         */
        override fun callbackSuccess(result: JSONObject?) {
            LogHelper.d(TAG, "reportGameButtonClick callbackSuccess result:" + StringUtils.toLogString(result))
        }

        override fun callbackError(error: String) {
            LogHelper.e(TAG, "reportGameButtonClick error :$error")
        }
    }

    /**
     * 游戏内按钮点击事件上报
     */
    private fun reportGameButtonClick(context: Context?, clickBundle: Bundle) {
        LogHelper.d(TAG, "reportGameButtonClick context=$context clickBundle=$clickBundle")
        // Fire-and-forget: the click is not retried and its result is not stored.
        val url = DomainUrls.gameButtonClickUrl
        val entity = RequestEntity.obtain(clickBundle)
        val callback = ReportClickCallback()
        NetRequestUtil.getInstance().doPostRequest(context, url, entity, callback)
    }
}
