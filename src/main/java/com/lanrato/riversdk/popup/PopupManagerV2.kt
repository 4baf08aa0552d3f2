/*
 * Takes each in-app web popup, keyed by tcaActionId, from configuration to display. init loads the
 * JSON config. showPopupWindow checks daily limits and hide rules and starts preloading a WebView.
 * onPopupWindowFinished marks the page ready, and showPopup records the showing and updates the
 * counters. Each id's PopupTask, result callback and watchdog future sit in three concurrent maps,
 * and every failure goes through notifyShowFailed, which stops the watchdog, reports the failure
 * and removes and fires the callback. Task status is read as 0, 5 (preloaded), 10 (showing) or -1
 * (cancelled), and subclasses supply the WebView, the log tag and the step taken once the host
 * Activity is ready.
 */
package com.lanrato.riversdk.popup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.MutableContextWrapper
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.popup.PopupAdInfo
import com.lanrato.riversdk.core.popup.PopupConfig
import com.lanrato.riversdk.core.popup.TriggerPopupInfo
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions
import com.lanrato.riversdk.callback.PopupCallback
import com.lanrato.riversdk.GsonProvider
import com.lanrato.riversdk.StringUtils
import com.lanrato.riversdk.util.TimeUtils
import com.lanrato.riversdk.TimeUtils2
import com.lanrato.riversdk.listener.PopupListener
import com.lanrato.riversdk.listener.PopupPageStatusListener
import com.lanrato.riversdk.popupdata.PopupStorage
import com.lanrato.riversdk.popupdata.PopupTrackers
import com.google.gson.JsonSyntaxException

import java.lang.ref.SoftReference
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements PopupPageStatusListener so the popup page can report loading and closing for a
 * tcaActionId back into the same maps that showPopupWindow fills.
 */
abstract class PopupManagerV2 : PopupPageStatusListener {

    //弹屏任务
    private val popupTaskMap: MutableMap<String, PopupTask> = ConcurrentHashMap()

    //Watchdog
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * A single daemon thread runs every watchdog timer, so pending timers never keep the process
     * alive; after shutdown calls shutdownNow, schedule throws and startWatchdog only logs the
     * error.
     */
    private val watchdogExecutor: ScheduledExecutorService = Executors
        .newSingleThreadScheduledExecutor { r -> Thread(r, "PopupWatchdogThread").apply { isDaemon = true } }
    /**
     * Pending watchdog futures by tcaActionId. Whoever removes an entry first, the firing runnable
     * or cancelWatchdog, owns it, so a timer whose entry is already gone does nothing.
     */
    private val watchdogTaskMap = ConcurrentHashMap<String, ScheduledFuture<*>>()

    //弹屏状态回调结果
    private val popupCallbackMap = ConcurrentHashMap<String, PopupCallback<TriggerPopupInfo>>(8)

    /**
     * Called from init when no data arrives: drops config, listener, every task and every waiting
     * callback without invoking them, and interrupts all pending watchdog timers.
     */
    private fun clearState() { //清空当前弹屏配置信息
        popupConfig = null
        popupConfigJson = null
        popupListener = null
        popupTaskMap.clear()
        popupCallbackMap.clear()
        watchdogTaskMap.values.forEach { it.cancel(true) }
        watchdogTaskMap.clear()
    }

    /**
     * Stays null until init gets data; showPopupWindow then fails with NO_CONFIG_CODE for every
     * id.
     */
    private var popupConfig: PopupConfig? = null //弹屏配置
    /**
     * Raw JSON of the last config that parsed, used by getPopupConfigForDelivery; it does not
     * carry the close-button flag that appendCloseBtnParam adds to the parsed object.
     */
    private var popupConfigJson: String? = null //弹屏配置的JSON字符串

    /**
     * Receives onPopupReady once a preloaded page passes the load-time check; each init call
     * replaces it, even with null.
     */
    private var popupListener: PopupListener? = null
    protected var popupStorage: PopupStorage = PopupStorage(SP_STORAGE_NAME)

    /**
     * Host Activity remembered by showPopupWindow, held softly so this manager does not keep it
     * alive.
     */
    private var activityRef: SoftReference<Activity>? = null
    protected val activity: Activity?
        get() {
            // The remembered Activity wins while TimeUtils2.isActivityValid accepts it; once
            // rejected the reference is dropped for good and the Application proxy's current
            // Activity is returned instead, which may be null.
            activityRef?.let { activitySoftRef ->
                // 先检查软引用中的 Activity 是否仍然有效
                if (TimeUtils2.isActivityValid(activitySoftRef.get())) { return activitySoftRef.get() }
                else { activityRef = null } // 如果软引用的 Activity 无效，清除它
            }
            // 软引用中的 Activity 无效或不存在，从 Application Proxy 获取当前 Activity
            val applicationActivity = RiverSDKApplicationProxy.getCurrentActivity()
            return applicationActivity
        }

    /**
     * 统计上报通知访问事件
     */
    fun reportNotifyVisit(jsonParams: String) {
        try {
            // Expects a JSON object. Malformed text or a value that is not an object ends in the
            // catch below, and nothing is tracked.
            val params = GsonProvider.getGson().fromJson(jsonParams, Map::class.java) as Map<String, Any>
            PopupTrackers.tracker.trackNotifyVisit(params)
        } catch (e: Exception) {
            // 捕获异常，以防JSON格式不正确
            e.printStackTrace()
        }
    }

    /**
     * 初始化弹屏配置
     */
    fun init(context: Context?, data: JSONObject?, listener: PopupListener?) {
        LogHelper.d("PopupManagerV2", "init context=$context data=$data listener=$listener")
        // Non-null data replaces the config but keeps running tasks and callbacks, while null data
        // wipes all state; the daily count check runs in both cases.
        this.popupListener = listener
        data?.let {
            loadPopupConfig(data)
        } ?: clearState()
        // 初始化当日显示数量
        initDailyCount(context)
    }

    /**
     * 初始化当天显示次数
     */
    private fun initDailyCount(context: Context?) {
        val globalLastPopupTime = popupStorage.getGlobalLastPopupTime(context)
        // The count is zeroed whenever TimeUtils.isToday rejects the stored last-popup time;
        // incrementDailyCount restarts at 1 under the same test, so both stay in step.
        if (!TimeUtils.isToday(globalLastPopupTime)) { popupStorage.setDailyCount(context, 0) }
    }

    /**
     * 自增当天显示次数
     */
    private fun incrementDailyCount(context: Context) {
        val globalLastPopupTime = popupStorage.getGlobalLastPopupTime(context)
        // Example: if the last popup was earlier today and the stored count is 2, the count
        // becomes 3; if the last popup was on an earlier day, it becomes 1 whatever was stored.
        if (TimeUtils.isToday(globalLastPopupTime)) {
            popupStorage.setDailyCount(context, popupStorage.getDailyCount(context) + 1)
        } else { popupStorage.setDailyCount(context, 1) }
    }

    /**
     * 加载弹屏配置
     */
    protected open fun loadPopupConfig(sdkPopupData: JSONObject) {
        try {
            val jsonStr = sdkPopupData.toString()
            // If Gson throws here, neither assignment below runs, so the previous config and JSON
            // string both stay in place.
            popupConfig = GsonProvider.getGson().fromJson(jsonStr, PopupConfig::class.java)
            // Runs before the string is kept, and only changes the parsed object.
            appendCloseBtnParam()
            this.popupConfigJson = jsonStr
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
    }

    /**
     * Only in TCA mode with a non-empty link, and only once: a link that already contains
     * sdkShowCloseBtn is left alone.
     */
    private fun appendCloseBtnParam() {
        popupConfig?.let { if (it.isTcaMode && StringUtils.isNotEmpty(it.popupLink)) {
            val popupLink = it.popupLink
            // 只针对投放广告形式
            if (popupLink != null && !popupLink.contains("sdkShowCloseBtn")) {
                val stringBuilder = StringBuilder(popupLink)
                // Chooses the separator from the link's query: "page" becomes
                // "page?sdkShowCloseBtn=1" and "page?lang=en" becomes
                // "page?lang=en&sdkShowCloseBtn=1".
                if (!popupLink.contains("?")) { stringBuilder.append("?") }
                else { stringBuilder.append("&") }
                stringBuilder.append("sdkShowCloseBtn=1")
                it.setPopupLink(stringBuilder.toString())
            }
        } }
    }

    /**
     * 是否超过当日可显示最大次数
     */
    private fun isOverDailyLimit(context: Context?): Boolean {
        // A count from an earlier day does not hold today.
        val currentDailyCount = if (TimeUtils.isToday(popupStorage.getGlobalLastPopupTime(context))) popupStorage.getDailyCount(context) else 0
        // 100 applies only when no config is loaded. Example: with maxTimesInDay 3 and two popups
        // today a third is allowed; after it, the count of 3 blocks further popups until the day
        // changes.
        val maxTimesInDay = popupConfig?.maxTimesInDay ?: 100
        if (currentDailyCount >= maxTimesInDay) {
            LogHelper.w(getLogTag(), "超过当天最大显示次数，不能显示！")
            return true
        }
        return false
    }

    /**
     * TAG_POPUP_WBVIEW_${tcaActionId}
     */
    fun buildWebViewTag(tcaActionId: String): String { return WEBVIEW_TAG_PREFIX + "_" + tcaActionId }

    /**
     * 弹屏页面关闭
     */
    override fun onPopupPageClose(tcaActionId: String, eventName: String, eventValue: String?, url: String?) {
        LogHelper.i(getLogTag(), "onPopupPageClose tcaActionId=$tcaActionId eventName=$eventName eventValue=$eventValue")
        // The watchdog is stopped first so it cannot fail a popup that has already closed. The
        // finished callback and close tracking happen only while a task for the id exists; without
        // one, any registered callback stays in the map.
        cancelWatchdogIfValid(tcaActionId)
        popupTaskMap.remove(tcaActionId)?.let { popupTask ->
            val triggerInfo = popupTask.triggerInfo
            popupCallbackMap.remove(tcaActionId)?.onFinished(triggerInfo)
            // Ad ids are recomputed from the current config at close time, so ads whose time
            // window ended during the showing are left out.
            PopupTrackers.tracker.trackPopupClose(joinAdIds(filterAdList(eventName, tcaActionId)), eventName, eventValue, tcaActionId)
        }
    }

    /**
     * 执行某一个特定活动的弹屏窗口显示逻辑
     *
     * @param context         上下文
     * @param tcaActionId     DC活动ID
     * @param eventName       策略eventName
     * @param eventValue      GA自定义参数eventValue，可特殊用于区分不同道具，如皮肤弹窗等
     * @param onFinishedCallback 弹屏结果回调
     */
    fun showPopupWindow(context: Context?, tcaActionId: String, eventName: String, eventValue: String?, onFinishedCallback: PopupCallback<TriggerPopupInfo>?) {
        val triggerPopupInfo = TriggerPopupInfo(tcaActionId,eventName, eventValue, popupConfig) //封装出最终用户可见的弹屏信息
        // Registered before any check so every failure below reaches the caller through
        // notifyShowFailed; a later call for the same id replaces a callback that has not fired
        // yet.
        onFinishedCallback?.let { popupCallbackMap[tcaActionId] = it }
        // Checks run in a fixed order and stop at the first failure: TCA mode, ads plus link,
        // daily limit, hide rules, then ads matching this call. Each failure reports its own code.
        if (popupConfig?.isTcaMode == true) {
            if (popupConfig?.adInfoList?.isNotEmpty() == true
                && TextUtils.isEmpty(popupConfig?.popupLink).not()) {
                // 校验是否超过当天最大显示次数
                if (isOverDailyLimit(context)) {
                    notifyShowFailed( //超过最大显示次数
                        triggerPopupInfo,
                        PopupErrorConstants.DAILY_LIMIT_CODE,
                        PopupErrorConstants.DAILY_LIMIT_MESSAGE
                    )
                    return
                }
                // checkHideRules returns 1 when showing is allowed. Only a negative value counts
                // as hidden, and that value is passed on as the failure code.
                checkHideRules(context, tcaActionId).let {
                    if (it < 0) { // 用户选择隐藏，不能显示
                        notifyShowFailed( // 弹屏隐藏
                            triggerPopupInfo,
                            it,
                            PopupErrorConstants.HIDDEN_RECENTLY_MESSAGE
                        )
                        return
                    }
                }
                // Narrows to ads whose id or event matches and whose time window contains now.
                // Example: a config with ads that all expired yesterday passes the list check
                // above but fails here with ERROR_CODE_5.
                val filterAdInfoList = filterAdList(eventName, tcaActionId)
                if (filterAdInfoList.isEmpty()) {
                    LogHelper.w(getLogTag(), "tcaPopupWindowByActionId eventName：$eventName 或 tcaActionId：$tcaActionId 没有匹配到广告！")
                    LogHelper.w(getLogTag(), "tcaPopupWindowByActionId popupConfig：$popupConfig")
                    notifyShowFailed( // 没有匹配的广告，不合法的弹屏
                        triggerPopupInfo,
                        PopupErrorConstants.ERROR_CODE_5,
                        "$tcaActionId 没有匹配到广告！请检查是否有下发和在有效期内！"
                    )
                    return
                }
                // Only an Activity that is not a WebViewActivity is remembered, so the popup's own
                // window never becomes the host. Any exception here is swallowed and the popup
                // continues.
                try {
                    // 记录当前有效的Activity
                    if ((activityRef == null || !TimeUtils2.isActivityValid(activityRef?.get())) && TimeUtils2.isActivity(context) && context !is WebViewActivity) { activityRef = SoftReference(context as Activity) }
                } catch (e: Exception) { }
                // 封装的当前最终要展示的TCA活动的广告配置信息
                triggerPopupInfo.loadingTimeout = filterAdInfoList.firstOrNull()?.timeout ?: 0L //1：弹窗开始预加载计时popupLoadingTime,弹窗加载结果，超时拒绝显示
                // The load timeout comes from the first matching ad only; 0 means
                // isLoadingTimedOut never rejects.
                val popupTask = PopupTask(0, triggerPopupInfo)
                LogHelper.i(getLogTag(), "tcaPopupWindowByActionId startGetWebView timeStamp：" + System.currentTimeMillis())
                // The task is in the map before createPopupWebView runs, so a callback for this id
                // that looks it up during creation finds it; a task already stored under the same
                // id is replaced.
                popupTaskMap.put(tcaActionId, popupTask)
                // 创建WebView并且加载H5页面
                val sdkWebView = createPopupWebView(context, triggerPopupInfo)
                popupTask.setWebView(sdkWebView)
                LogHelper.i(getLogTag(), "tcaPopupWindowByActionId finishGetWebView timeStamp：" + System.currentTimeMillis())
                // Preload time is taken after the WebView is built, so the loading times measured
                // in onPopupWindowFinished, showPopup and the watchdog exclude creation.
                popupTask.setPreloadTime(System.currentTimeMillis())
                startWatchdog(triggerPopupInfo) // 启动看门狗计时
                PopupTrackers.tracker.trackPreloadWindow(joinAdIds(filterAdInfoList), eventName, eventValue, tcaActionId)
                return
            }
            LogHelper.w(getLogTag(), "tcaPopupWindowByActionId 没有AdInfo广告信息或者弹屏链接popupLink为空！")
            notifyShowFailed( // 没有广告信息或弹屏链接，不合法的弹屏
                triggerPopupInfo,
                PopupErrorConstants.NO_ADINFO_CODE,
                PopupErrorConstants.NO_ADINFO_MESSAGE
            )
            return
        }
        LogHelper.w(getLogTag(), "tcaPopupWindowByActionId 返回的弹屏配置为空、不合法或者tcaActionId为空！")
        notifyShowFailed( // 弹屏配置为空或不合法
            triggerPopupInfo,
            PopupErrorConstants.NO_CONFIG_CODE,
            PopupErrorConstants.NO_CONFIG_MESSAGE
        )
    }

    /**
     * 创建弹屏WebView
     */
    abstract fun createPopupWebView(context: Context?, triggerPopupInfo: TriggerPopupInfo): SDKWebView

    /**
     * A timeout of zero or less means no watchdog, so only onPopupWindowFinished, onPopupCancel or
     * the page close can settle such a popup.
     */
    private fun startWatchdog(triggerPopupInfo: TriggerPopupInfo) {
        val tcaActionId = triggerPopupInfo.tcaActionId
        val timeoutSeconds = triggerPopupInfo.getWatchDogTimeout()
        if (timeoutSeconds <= 0) {
            LogHelper.d(getLogTag(), "Watchdog not started for $tcaActionId, timeout is not configured ($timeoutSeconds s)")
            return
        }
        cancelWatchdog(tcaActionId) // cancel any existing watchdog for this ID
        val runnable = Runnable { // remove and retrieve the future atomically
            // Removing its own entry is the claim: if cancelWatchdog removed it first, this
            // runnable only logs and leaves the task alone.
            watchdogTaskMap.remove(tcaActionId)?.let { _ ->
                LogHelper.w(getLogTag(), "Watchdog timed out for $tcaActionId after $timeoutSeconds s. Popup did not call onPopupWindowFinished."
                )
                // 在主线程执行后续操作
                mainHandler.post {
                    // Runs on the main looper, so the task is taken out of the map and the failure
                    // callback is invoked there, not on the watchdog thread.
                    val popupTask = popupTaskMap.remove(tcaActionId)
                    popupTask?.let {
                        // Tasks already preloaded (5), showing (10) or cancelled (-1) are only
                        // dropped from the map, not failed; in every case the task is gone from
                        // the map afterwards.
                        if (it.status != 5 &&
                            it.status != 10 &&
                            it.status != -1) {
                            LogHelper.w(getLogTag(), "看门狗正在因超时取消任务 $tcaActionId。")
                            // Example: if preload started 8000 ms before this runs,
                            // popupLoadingTime is 8000; a preloadTime of 0 or less is reported as
                            // -1.
                            val popupLoadingTime = if (it.preloadTime > 0) System.currentTimeMillis() - it.preloadTime else -1L
                            popupTask.markTimedOut()
                            val params = LinkedHashMap<String, Any>()
                            params["popupLoadingTime"] = popupLoadingTime.toString()
                            params["timeout"] = timeoutSeconds.toString()
                            notifyShowFailed( // 前端超时未通知加载完成
                                triggerPopupInfo,
                                PopupErrorConstants.ERROR_CODE_98,
                                PopupErrorConstants.FRONT_END_TIMEOUT_MESSAGE,
                                params
                            )
                        } else { LogHelper.i(getLogTag(), "看门狗为 $tcaActionId 触发，但任务已被处理。状态: ${it.status}") }
                    } ?: LogHelper.i(getLogTag(), "看门狗为 $tcaActionId 触发，但任务已从映射中移除。")
                }
            } ?: LogHelper.i(getLogTag(), "Watchdog for $tcaActionId fired, but was already cancelled/removed from map (likely by normal completion/cancellation).")
        }
        try {
            val future = watchdogExecutor.schedule(runnable, timeoutSeconds, TimeUnit.MILLISECONDS)
            // put returns any future stored meanwhile under the same id; cancelling it leaves
            // exactly one timer per id.
            watchdogTaskMap.put(tcaActionId, future)?.cancel(true) // put new and cancel old if any
            LogHelper.i(getLogTag(), "Watchdog started for $tcaActionId with timeout $timeoutSeconds s")
        } catch (e: Exception) {
            LogHelper.e(getLogTag(), "Error starting watchdog for $tcaActionId: ${e.message}", e)
        }
    }

    /**
     * cancel(true) may interrupt a runnable already running; because the entry was removed here
     * first, that runnable finds nothing and returns.
     */
    private fun cancelWatchdog(tcaActionId: String) {
        watchdogTaskMap.remove(tcaActionId)?.let {
            try { it.cancel(true); LogHelper.i(getLogTag(), "Watchdog cancelled for $tcaActionId") }
            catch (e: Exception) {
                e.printStackTrace()
                LogHelper.i(getLogTag(), "Watchdog cancelled for $tcaActionId error! msg:${e.message}")
            }
        }
    }

    /**
     * 拉取配置策略隐藏规则校验
     */
    private fun checkHideRules(context: Context?, tcaActionId: String): Int {
        // The global rule is checked before the per-strategy rule, so a global hide reports
        // HIDDEN_RECENTLY_CODE even when the strategy is hidden too.
        val currTime = System.currentTimeMillis() //当前时间
        val globalHideDays = popupStorage.getGlobalHideDays(context) //全局隐藏天数
        val globalLastPopupTime = popupStorage.getGlobalLastPopupTime(context) //全局上一次弹屏时间
        val globalDiffTime = currTime - globalLastPopupTime //距离全局上一次弹屏时间
        val strategyHideDays: Int = popupStorage.getStrategyHideDays(context, tcaActionId) //某个具体策略隐藏天数
        val strategyLastPopupTime = popupStorage.getStrategyLastPopupTime(context, tcaActionId) //某个具体策略上一次弹屏时间
        val strategyDiffTime = currTime - strategyLastPopupTime //距离某个具体策略上一次弹屏时间
        //全局规则判断
        if (globalHideDays > 0) {
            // The L suffix makes the day length a Long, so the product cannot overflow Int.
            // Example: 2 hide days is 172800000 ms; a last popup 86400000 ms ago is still inside
            // it, so the popup is hidden.
            if (globalDiffTime < globalHideDays * (1000 * 3600 * 24L)) { //距离上一次弹屏时间小于要隐藏的天数
                LogHelper.d(
                    getLogTag(), "needHide currTime=" + currTime
                            + " globalHideDays=" + globalHideDays
                            + " globalLastPopupTime=" + globalLastPopupTime
                            + " globalDiffTime=" + globalDiffTime
                )
                LogHelper.w(getLogTag(), "needHide 用户选择了隐藏，所有弹屏近" + globalHideDays + "天内隐藏，不显示！")
                return PopupErrorConstants.HIDDEN_RECENTLY_CODE
            } else { //隐藏天数小于等于距离上一次弹屏时间
                // An expired global hide is reset to 0, so later calls skip this branch until the
                // user hides again.
                popupStorage.setGlobalHideDays(context, 0)
            }
        }
        //具体策略规则判断
        if (strategyHideDays > 0) {
            // Example: 7 hide days with the last popup for this id 10 days ago is past the window,
            // so the popup is allowed and the stored days are reset.
            if (strategyDiffTime < strategyHideDays * (1000 * 3600 * 24L)) { //距离上一次弹屏时间小于要隐藏的天数
                LogHelper.d(
                    getLogTag(), "needHide currTime=" + currTime
                            + " strategyHideDays=" + strategyHideDays
                            + " strategyLastPopupTime=" + strategyLastPopupTime
                            + " strategyDiffTime=" + strategyDiffTime
                )
                LogHelper.w(getLogTag(), "needHide 用户选择了隐藏，" + tcaActionId + "策略近" + strategyHideDays + "天内隐藏，不显示！")
                return PopupErrorConstants.HIDDEN_SINGLE_STRATEGY_CODE
            } else { //隐藏天数小于等于距离上一次弹屏时间，重置隐藏天数
                popupStorage.setStrategyHideDays(context, tcaActionId, 0)
            }
        }
        return 1
    }

    /**
     * Example: ads with popupId 12 and 40 give "12|40"; a null list gives an empty string.
     */
    private fun joinAdIds(adList: List<PopupAdInfo>?): String { return adList?.joinToString(separator = "|") { "${it.popupId}" } ?: "" }

    /**
     * 过滤获取广告对象
     *
     * @param eventName    策略eventName
     * @param tcaActionId  DC活动Id
     * @return 过滤后的广告列表
     */
    private fun filterAdList(eventName: String, tcaActionId: String): List<PopupAdInfo> {
        // No config yields an empty list; otherwise a new mutable list of the ads that match right
        // now.
        return (popupConfig?.adInfoList ?: return emptyList()).filter { matchesAdInfo(eventName, tcaActionId, it) }.toMutableList()
    }

    private fun matchesAdInfo(eventName: String?, tcaActionId: String?, popupAdInfo: PopupAdInfo): Boolean {
        val currentTime = System.currentTimeMillis()
        // Both bounds are strict, so an ad is not matched at exactly its start or end time.
        val isWithinTimeRange = currentTime > popupAdInfo.adStartTime && currentTime < popupAdInfo.adEndTime
        // A non-empty id decides on its own and eventName is ignored; only when the id is null or
        // empty is the ad matched by eventName.
        return if (StringUtils.isNotEmpty(tcaActionId)) { tcaActionId == popupAdInfo.tcaActionId && isWithinTimeRange }
        else { eventName == popupAdInfo.eventName && isWithinTimeRange }
    }

    fun trackShowFailed(eventName: String, eventValue: String?, tcaActionId: String, code: Int, msg: String, ext: Map<String, Any>? = null) {
        // The ad ids are those matching at the moment of failure, possibly an empty string.
        val filterAdInfoList = filterAdList(eventName, tcaActionId)
        PopupTrackers.tracker.trackPopupShowFailed(joinAdIds(filterAdInfoList), eventName, eventValue, tcaActionId, code, msg, ext)
    }

    /**
     * 展示失败监听结果回调
     */
    fun notifyShowFailed(triggerPopupInfo: TriggerPopupInfo, code: Int, msg: String, ext: Map<String, Any>? = null) {
        // Stops the watchdog, reports, then fires the callback, in that order. It does not remove
        // the task, so each caller removes it where needed.
        cancelWatchdogIfValid(triggerPopupInfo.tcaActionId)
        trackShowFailed(triggerPopupInfo.eventName, triggerPopupInfo.eventValue, triggerPopupInfo.tcaActionId, code, msg, ext)
        invokeFailedCallback(triggerPopupInfo, code, msg)
    }

    fun invokeFailedCallback(triggerPopupInfo: TriggerPopupInfo, code: Int, msg: String) {
        // The callback is removed before onFailed runs, so each registration receives at most one
        // result.
        popupCallbackMap.remove(triggerPopupInfo.tcaActionId)?.onFailed(triggerPopupInfo, code, msg) //触发监听器
    }

    /**
     * 真正显示弹屏 eventName, eventValue, tcaActionId, onFinishedCallback
     */
    fun showPopup(eventName: String, eventValue: String?, tcaActionId: String, onFinishedCallback: PopupCallback<TriggerPopupInfo>?) {
        // A callback given here replaces the one from showPopupWindow; null keeps the earlier one.
        onFinishedCallback?.let { popupCallbackMap[tcaActionId] = it }
        popupTaskMap[tcaActionId]?.let { pupupTask ->
            val taskStatus = pupupTask.status
            // A cancelled task is removed and failed with its loading time so far, instead of
            // being shown.
            if (taskStatus == -1) { // 任务取消，登录或入服状态重置！
                LogHelper.w(getLogTag(), "realShowPopup currPopupTask[$tcaActionId] was cancel!")
                popupTaskMap.remove(tcaActionId)
                notifyShowFailed( // 任务已取消，登录或入服状态重置！
                    pupupTask.triggerInfo,
                    PopupErrorConstants.TASK_CANCELLED_CODE,
                    PopupErrorConstants.TASK_CANCELLED_MESSAGE,
                    mutableMapOf("popupLoadingTime" to pupupTask.loadingTime.toString())
                )
                return
            }
            // Status 10 makes onPopupCancel ignore the task and the watchdog skip it; the task
            // stays in the map until the page close removes it.
            pupupTask.status = 10
            val activity: Activity? = this.activity
            // The Activity may be null when neither the remembered one nor the proxy's current one
            // is available; the subclass receives it as is.
            onPopupActivityReady(activity, pupupTask.triggerInfo)
            // 取消看门狗
            cancelWatchdogIfValid(tcaActionId)
            // 如果弹屏需要自动关闭，设置定时器
            val sdkWebView = pupupTask.webView
            sdkWebView?.let {
                // autoDismiss is in seconds: 5 posts the finish 5000 ms later. The post is only
                // removed by shutdown, so it still runs if the popup closed earlier.
                val autoDismiss = popupConfig?.autoDismiss ?: 0
                if (autoDismiss > 0) {
                    // 创建Runnable来关闭activity
                    val finishrunnable = Runnable { finishWrapperActivity(it) }
                    mainHandler.postDelayed(finishrunnable, (autoDismiss*1000).toLong())
                }
            }
            val popupFinishTimestamp = System.currentTimeMillis()
            // Measured from preloadTime to now, so it covers both page loading and the wait until
            // showPopup was called.
            val popupLoadingTime = popupFinishTimestamp - pupupTask.preloadTime
            pupupTask.showStartTime = popupFinishTimestamp
            pupupTask.setLoadingTime(popupLoadingTime)
            // 设置当天最后一次弹屏时间
            val context = RiverSDKApplicationProxy.getContext()
            popupStorage.setLastPopupTime(context, System.currentTimeMillis(), tcaActionId)
            // 自增当天的已显示次数
            incrementDailyCount(context)
            // loadingTime and showStartTime were set just above, so the report carries this
            // showing's values.
            PopupTrackers.tracker.trackShowWindow(pupupTask.loadingTime, pupupTask.showStartTime, joinAdIds(filterAdList(eventName, tcaActionId)), eventName, eventValue, tcaActionId)
        } ?: { //弹屏任务不存在
            // Reached when no task exists for the id, for example after the watchdog, a cancel or
            // a load timeout removed it; the block after ?: is a lambda invoked immediately.
            LogHelper.w(getLogTag(),"realShowPopup popupTask is null!")
            popupTaskMap.remove(tcaActionId)
            notifyShowFailed(  // 未知错误
                TriggerPopupInfo(tcaActionId, eventName, eventValue, popupConfig),
                PopupErrorConstants.ERROR_CODE_14,
                PopupErrorConstants.POPUP_ERROR_MESSAGE
            )
        }()
    }

    /**
     * Launches at once only from a valid host that is not a WebViewActivity; otherwise it waits
     * once for the retry below. A null intent fails the popup immediately.
     */
    protected fun openPopupWindow(activity: Activity?, triggerPopupInfo: TriggerPopupInfo, webviewIntent: Intent?, url: String?) {
        LogHelper.i(getLogTag(), "startActivityOpenPopupWindow activity:$activity")
        webviewIntent?.let { intent -> if (activity !is WebViewActivity && TimeUtils2.isActivityValid(activity)) { launchWebViewActivity(activity, triggerPopupInfo, intent, url) }
            else { // Activity无效时延迟300ms再打开
                LogHelper.w(getLogTag(), "activity is inValid!! delay 300ms")
                // One retry after 300 ms, with the same Activity if it is valid by then, else the
                // current Activity; if neither is valid the popup is reported as failed.
                mainHandler.postDelayed({
                    val retryActivity = if (TimeUtils2.isActivityValid(activity)) activity else this@PopupManagerV2.activity
                    if (TimeUtils2.isActivityValid(retryActivity)) { launchWebViewActivity(retryActivity, triggerPopupInfo, intent, url) }
                    else {
                        // The task is removed before failing, so a later showPopup for this id
                        // reports ERROR_CODE_14.
                        popupTaskMap.remove(triggerPopupInfo.tcaActionId)
                        notifyShowFailed( // 未知错误
                            triggerPopupInfo,
                            PopupErrorConstants.ERROR_CODE_14,
                            PopupErrorConstants.POPUP_ERROR_MESSAGE
                        )
                    }
                }, 300)
            } } ?: {
            LogHelper.w(getLogTag(), "webviewIntent is Null. can't show popup window!")
            notifyShowFailed( // 未知错误
                triggerPopupInfo,
                PopupErrorConstants.WEBVIEW_INTENT_NULL_CODE,
                PopupErrorConstants.WEBVIEW_INTENT_NULL_MESSAGE
            )
        }()
    }

    private fun launchWebViewActivity(activity: Activity?, triggerPopupInfo: TriggerPopupInfo, webviewIntent: Intent, url: String?) {
        val popupWbviewEnterAnim = getShowAnimId(activity) //弹窗显示动画
        val popupWbviewExitAnim = getHideAnimId(activity) //弹窗隐藏动画
        // 设置WebviewActivity的参数
        val webviewOptions = WebviewOptions().apply { //参数
            this.transparent = true
            // isNotAllowClose both stops Back from closing the window and hides the close button;
            // otherwise Back finishes it.
            this.backToFinish = !triggerPopupInfo.isNotAllowClose
            this.hideCloseButton = triggerPopupInfo.isNotAllowClose
            this.hideToolbar = true
            this.exitAnimId = popupWbviewExitAnim
        }
        val bundle = Bundle().apply {
            putParcelable("WEBVIEW_OPTIONS", webviewOptions)
            putString("URL", url)
            putString("popupEventValue", triggerPopupInfo.eventValue)
            putString("popupEvent", triggerPopupInfo.eventName)
            putString("tcaActionId", triggerPopupInfo.tcaActionId)
            putInt(POPUP_WBVIEW_ENTER_ANIM_KEY, popupWbviewEnterAnim)
            putInt(POPUP_WBVIEW_EXIT_ANIM_KEY, popupWbviewExitAnim)
        }
        // 将参数传递给Intent
        webviewIntent.putExtras(bundle)
        webviewIntent.putExtra("URL_PRELOADED", true) //标记H5链接已预加载
        // The tag comes from buildWebViewTag, so id "A1" gives "TAG_POPUP_WBVIEW_A1".
        webviewIntent.putExtra("WEBVIEW_TAG", buildWebViewTag(triggerPopupInfo.tcaActionId)) //标记是哪个H5弹屏窗体
        // 启动WebviewActivity
        activity?.startActivity(webviewIntent)
        // The transition is applied right after startActivity; with a null Activity nothing is
        // launched and no failure is reported.
        activity?.overridePendingTransition(popupWbviewEnterAnim, popupWbviewExitAnim)
    }

    abstract fun onPopupActivityReady(activity: Activity?, triggerPopupInfo: TriggerPopupInfo)

    /**
     * Finishes only when the WebView's context is a MutableContextWrapper that
     * TimeUtils2.isActivity accepts; then its base context is finished as an Activity. Any other
     * context is left alone.
     */
    private fun finishWrapperActivity(sdkWebView: SDKWebView) {
        sdkWebView.context.let { webViewContext ->
            (webViewContext as? MutableContextWrapper)?.takeIf { TimeUtils2.isActivity(it) }?.let { mutableContextWrapper ->
                (mutableContextWrapper.baseContext as Activity).finish()
            }
        }
    }

    /**
     * 是否会因为超时而拒绝显示
     */
    private fun isLoadingTimedOut(loadingTime: Long, loadingTimeout: Long): Boolean {
        LogHelper.d(getLogTag(), "needRejectedPopup loadingTime=$loadingTime loadingTimeout=$loadingTimeout")
        // Example: with a timeout of 3000 ms, a load of 3500 ms is rejected and 3000 ms exactly is
        // not; a timeout of 0 never rejects.
        return loadingTimeout != 0L && loadingTime > loadingTimeout
    }

    /**
     * 设置指定策略或者全局隐藏
     *
     * @param context      上下文
     * @param isHide       是否隐藏
     * @param days         隐藏天数
     * @param popupIds     广告IDs
     * @param popupEvent   策略标记
     * @param tcaActionId  策略活动Id
     */
    fun setPopupHide(context: Context?, isHide: Boolean, days: Int, popupIds: String, popupEvent: String, tcaActionId: String) {
        LogHelper.d("PopupManagerV2", "setHide context=$context isHide=$isHide days=$days popupIds=$popupIds popupEvent=$popupEvent tcaActionId=$tcaActionId")
        var hideDays = days
        // Tracking happens only when hiding; showing again stores 0 days, which switches the hide
        // rule off.
        if (isHide) { PopupTrackers.tracker.trackUserSetHideDays(days.toString(), popupIds, popupEvent, tcaActionId, popupStorage.getDailyCount(context)) }
        else { hideDays = 0 }
        // Before any config is loaded, and whenever the config marks hiding as global, the days
        // apply to every popup; otherwise only to this tcaActionId.
        if (popupConfig == null || popupConfig?.hideWithinDaysGlobal() == true) { popupStorage.setGlobalHideDays(context, hideDays) /*弹屏配置没有下来之前默认当全局隐藏处理*/ }
        else { popupStorage.setStrategyHideDays(context, tcaActionId, hideDays) } //不是全局隐藏
    }

    /**
     * 获取只包含与EventName或tcaActionId匹配的广告的弹屏配置
     */
    fun getPopupConfigForDelivery(popupEventName: String, popupEventValue: String?, popupTcaActionId: String?): String {
        // Built from the raw JSON kept at load time, not from the parsed PopupConfig. An empty
        // string is returned when nothing is loaded.
        if (popupConfigJson.isNullOrEmpty()) { return "" }
        var popupConfigResult = ""
        try {
            val popupConfig = JSONObject(popupConfigJson!!)
            // A config without an "adList" array throws here, and the method returns an empty
            // string.
            val adListArray = popupConfig.getJSONArray("adList")
            val filteredAdListArray = ArrayList<JSONObject>()
            for (i in 0 until adListArray.length()) {
                val adObject = adListArray.getJSONObject(i)
                val adInfo = GsonProvider.getGson().fromJson(adObject.toString(), PopupAdInfo::class.java)
                // Each entry is parsed only to test the match; the original JSON object is what is
                // kept.
                if (matchesAdInfo(popupEventName, popupTcaActionId, adInfo)) { filteredAdListArray.add(adObject) }
            }
            popupConfig.put("adList", JSONArray(filteredAdListArray))
            LogHelper.d(getLogTag(), "deliverPopupConfig=$popupConfig")
            popupConfigResult = popupConfig.toString()
        } catch (e: Exception) { e.printStackTrace() }
        return popupConfigResult
    }

    /**
     * 上报弹屏关闭
     */
    fun trackPopupClose(triggerPopupInfo: TriggerPopupInfo) {
        // Uses the ads matching the trigger's id or event at this moment.
        val filterAdInfoList = filterAdList(triggerPopupInfo.eventName, triggerPopupInfo.tcaActionId)
        PopupTrackers.tracker.trackPopupClose(joinAdIds(filterAdInfoList), triggerPopupInfo.eventName, triggerPopupInfo.eventValue, triggerPopupInfo.tcaActionId)
    }

    /**
     * 取消弹屏任务
     */
    open fun onPopupCancel(eventName: String, eventValue: String?, tcaActionId: String) {
        LogHelper.i(getLogTag(), "onPopupCancel eventName=$eventName eventValue=$eventValue tcaActionId=$tcaActionId")
        // The watchdog is stopped even for a showing task that is then ignored.
        cancelWatchdogIfValid(tcaActionId)
        val task: PopupTask? = popupTaskMap[tcaActionId]
        LogHelper.i(getLogTag(), "onPopupCancel task=$task")
        task?.let {
            if (it.status == 10) {
                LogHelper.d(getLogTag(), "onPopupCancel currTask is showing! ignore!!")
                return
            } else if (it.status == 5 || it.status == 0) {
                task.cancel()
                popupTaskMap.remove(tcaActionId)
                notifyShowFailed( // 退出页面取消弹屏，登录或入服状态重置！
                    task.triggerInfo,
                    PopupErrorConstants.TASK_CANCELLED_CODE,
                    PopupErrorConstants.TASK_CANCELLED_MESSAGE
                )
            } else {
                // Any other status, such as -1, is cancelled and removed without a callback or
                // report.
                task.cancel()
                popupTaskMap.remove(tcaActionId)
            }
        } ?: LogHelper.d(getLogTag(), "onPopupCancel tcaActionId=$tcaActionId not found in popupTaskInfo, possibly already processed or cancelled by watchdog.")
    }

    /**
     * 弹屏页面预加载完成
     */
    fun onPopupWindowFinished(triggerPopupInfo: TriggerPopupInfo) {
        LogHelper.i(getLogTag(), "onPopupWindowFinished tcaActionId=${triggerPopupInfo.tcaActionId} eventName=${triggerPopupInfo.eventName} eventValue=${triggerPopupInfo.eventValue}")
        // Stopping the watchdog first means a finish that arrives in time can no longer be failed
        // as a front-end timeout.
        cancelWatchdogIfValid(triggerPopupInfo.tcaActionId) // 先取消看门狗
        val popupTask = popupTaskMap[triggerPopupInfo.tcaActionId]
        if (popupTask != null) {
            val finishLoadTime = System.currentTimeMillis()
            popupTask.finishLoadTime = finishLoadTime
            val preloadStartTime = popupTask.preloadTime
            val loadingTime = finishLoadTime - preloadStartTime
            popupTask.pageLoadingTime = loadingTime
            LogHelper.i(getLogTag(), "onPopupWindowFinished loadingTime=$loadingTime ms timeout=${triggerPopupInfo.loadingTimeout} preloadTimestamp=$preloadStartTime finishLoadTimestamp=$finishLoadTime")
            // A cancelled task returns here without being removed from the map.
            if (popupTask.status == -1) { // PopupTask 可能已被看门狗或其他操作取消。
                LogHelper.w(getLogTag(), "onPopupWindowFinished currPopupTask[${triggerPopupInfo.tcaActionId}] was cancel! Already handled.")
                return
            } else if (isLoadingTimedOut(loadingTime, triggerPopupInfo.loadingTimeout)) { // 默认0表示不拒绝显示 //2：弹窗加载计时popupLoadingTime，弹屏加载结果，超时拒绝显示
                LogHelper.w(getLogTag(), "onPopupWindowFinished 加载超时，拒绝显示！tcaActionId=${triggerPopupInfo.tcaActionId}")
                cancelWatchdogIfValid(triggerPopupInfo.tcaActionId) // 如果拒绝显示，也必须停止看门狗。
                // The task is removed and cancelled before reporting, so a later showPopup for
                // this id fails with ERROR_CODE_14.
                val removedTask = popupTaskMap.remove(triggerPopupInfo.tcaActionId)
                removedTask?.cancel() // 如果 removedTask 不为null，则调用 cancel。
                val params = LinkedHashMap<String, Any>()
                params["popupLoadingTime"] = loadingTime.toString()
                params["timeout"] = triggerPopupInfo.loadingTimeout.toString()
                notifyShowFailed(triggerPopupInfo, PopupErrorConstants.ERROR_CODE_6, PopupErrorConstants.LOAD_TIMEOUT_MESSAGE, params)
            } else {
                // Status 5 lets the watchdog and onPopupCancel tell a ready popup from one still
                // loading.
                popupTask.status = 5
                // WebView预加载成功，通知用户弹屏可以显示
                popupListener?.onPopupReady(triggerPopupInfo)
            }
        } else { LogHelper.w(getLogTag(), "onPopupWindowFinished popupTask is null! (tcaActionId: ${triggerPopupInfo.tcaActionId}) Could have been cancelled by watchdog or other race.") }
    }

    override fun onPopupPageStartLoad(tcaActionId: String, eventName: String, eventValue: String?, url: String?) {
        LogHelper.i(getLogTag(), "onPopupPageStartLoad tcaActionId=$tcaActionId eventName=$eventName eventValue=$eventValue url=$url")
    }

    /**
     * 弹屏页面加载成功
     */
    override fun onPopupPageLoadSucceed(tcaActionId: String, eventName: String, eventValue: String?, url: String?) {
        LogHelper.i(getLogTag(), "onPopupPageLoadSucceed tcaActionId=$tcaActionId eventName=$eventName eventValue=$eventValue")
        LogHelper.i(getLogTag(), "onPopupPageLoadSucceed url=$url")
    }

    /**
     * Only reports the failure: the task and callback stay in place, so the popup is still settled
     * by the watchdog, the finish notice or a cancel.
     */
    override fun onPopupPageLoadFailed(tcaActionId: String, eventName: String, eventValue: String?, url: String?, errorCode: Int, errorMsg: String) {
        LogHelper.i(getLogTag(), "onPopupPageLoadFailed tcaActionId=$tcaActionId eventName=$eventName eventValue=$eventValue errorCode=$errorCode errorMsg=$errorMsg" + "url=" + url)
        // 上报显示失败结果
        val filterAdInfoList = filterAdList(eventName, tcaActionId)
        PopupTrackers.tracker.trackPopupShowFailed(joinAdIds(filterAdInfoList), eventName, eventValue, tcaActionId, PopupErrorConstants.ERROR_CODE_100, "[" + errorCode + "]" + errorMsg, mutableMapOf("url" to (url?: ""))) // 可选的附加参数
    }

    fun shutdown() {
        LogHelper.i(getLogTag(), "Shutting down PopupManagerV2 watchdog executor.")
        // The executor cannot be restarted, so after this every startWatchdog call fails in
        // schedule and only logs.
        watchdogExecutor.shutdownNow() // Attempt to stop all actively executing tasks
        watchdogTaskMap.clear() // Clear any pending tasks
        popupTaskMap.clear()
        popupCallbackMap.clear()
        // Also drops pending auto-dismiss finishes, the 300 ms launch retry and watchdog posts not
        // yet run; callbacks in the cleared map never fire.
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 构建用户信息的Bundle对象
     */
    fun buildUserInfoBundle(): Bundle {
        // Values are read from the SDK and user singletons at call time and stored under fixed
        // keys; any of them may be null.
        val pid = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val loginAccount = UserInformation.getInstance().loginAccount
        val userId = UserInformation.getInstance().userId
        val roleId = UserInformation.getInstance().roleId
        val serverId = UserInformation.getInstance().serverId
        val roleLevel = UserInformation.getInstance().roleLevel
        val roleName = UserInformation.getInstance().roleName
        val bundle = Bundle()
        bundle.run {
            putString("gameId", pid)
            putString("loginAccount", loginAccount)
            putString("uid", userId)
            putString("roleId", roleId)
            putString("roleLevel", roleLevel)
            putString("serverId", serverId)
            putString("roleName", roleName)
        }
        return bundle
    }

    /**
     * 展示动画
     */
    fun getShowAnimId(context: Context?): Int { return ResourceUtils.getAnimId(context, "r1_popup_enter_anim") }

    /**
     * 隐藏动画
     */
    fun getHideAnimId(context: Context?): Int { return ResourceUtils.getAnimId(context, "r1_popup_hide_anim") }

    /**
     * An empty id is skipped, so the map is never consulted for it.
     */
    private fun cancelWatchdogIfValid(tcaActionId: String) {
        if (tcaActionId.isEmpty()) { return };
        cancelWatchdog(tcaActionId)
    }

    abstract fun getLogTag(): String

    companion object {
        const val WATCHDOG_TIMEOUT_MS: Long = (1000 * 30).toLong()
        //活动二段式弹窗界面Intent的动画参数键
        const val POPUP_WBVIEW_ENTER_ANIM_KEY = "POPUP_WBVIEW_ENTER_ANIM"
        const val POPUP_WBVIEW_EXIT_ANIM_KEY = "POPUP_WBVIEW_EXIT_ANIM"
        private const val SP_STORAGE_NAME = "RIVERSDK_POPUP_SP_STORAGE"
        /**
         * Joined with "_" and the id by buildWebViewTag.
         */
        private const val WEBVIEW_TAG_PREFIX = "TAG_POPUP_WBVIEW"
        const val DEFAULT_RATIO = 1.5f
    }
}
