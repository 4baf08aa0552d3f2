/*
 * Keeps the deeplink data and sign parameters in an in-memory Bundle and mirrors them to
 * DeeplinkDataSharer's cache file, so a process whose memory cache is empty can pick them up.
 * collectDeeplink takes them from an Intent's URI, sets the memory cache and queues a file write.
 * When the listener registered for "LOGIN" receives an event of type 1, it queues preCache.
 * preCache moves a file record younger than ten minutes into memory and then deletes the file. All
 * file work runs on one single-thread executor, so writes, loads and clears happen in the order
 * they were queued.
 */
package com.lanrato.riversdk.deeplink

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.eventbus.EventBus
import com.lanrato.riversdk.eventbus.EventListener2
import com.lanrato.riversdk.event.Event
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference

object DeeplinkParamsCollector {

    private const val TAG = "DeeplinkParamsCollector"
    private const val CACHE_TTL_MS = 10 * 60 * 1000 // 10 分钟

    // 使用 AtomicReference 来持有内存缓存，提供线程安全的原子操作
    private val cachedParams = AtomicReference<Bundle?>(null)
    /**
     * One background thread runs the queued tasks in submission order. For example, a clearCache
     * called after collectDeeplink deletes the file only once the pending write has finished.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Runs on first access to this object, so the listener is registered only when something
     * touches DeeplinkParamsCollector. Calling logProcessInit is enough for that, even though it
     * only logs.
     */
    init {
        // 订阅登录事件，以便在登录时触发参数加载和文件清理
        EventBus.register(DeeplinkEventListener("LOGIN"))
    }

    /**
     *　模块初始化方法
     */
    private fun preloadCache(){
        // 尝试读取context参数
        val context = RiverSDKApplicationProxy.getContext()
        if(context == null ){
            LogHelper.w(TAG,"Failed to pre-caching, context is null!")
            return
        }else{
            LogHelper.i(TAG,"Initializing and pre-caching deeplink data...")
            // 将耗时操作放入后台线程，避免阻塞主线程
            executor.execute { preCache(context) }
        }
    }

    /**
     *　日志记录方法
     */
    fun logProcessInit(){
        LogHelper.i(TAG,"DeeplinkParamsCollector initialized in process.")
    }

    private fun clearFileAsync(appContext: Context) {
        try {
            DeeplinkDataSharer.clearDeeplinkData(appContext)
            LogHelper.i(TAG, "Cleared deeplink params file asynchronously.")
        } catch (e: Exception) {
            LogHelper.e(TAG, "Failed to clear deeplink params file: ${e.message}", e)
        }
    }

    /**
     * 从 Intent 中收集深度链接参数，更新内存缓存并异步写入文件缓存。
     * @param context 上下文
     * @param intent 包含深度链接数据的 Intent
     * @param activityCreated 活动是否已创建（仅用于日志）
     */
    fun collectDeeplink(context: Context?, intent: Intent?, activityCreated: Boolean) {
        LogHelper.i(TAG, "collect context: $context intent: $intent activityCreated: $activityCreated")

        if (intent == null || context == null) {
            LogHelper.w(TAG, "Failed to collect deeplink, intent or context is null!")
            return
        }
        val appContext = context.applicationContext

        val uri = intent.data
        if (uri != null) {
            try {
                val deeplinkData = uri.getQueryParameter(KEY_DATA)
                val deeplinkSign = uri.getQueryParameter(KEY_SIGN)

                LogHelper.i(TAG, "collect() - URI: $uri")
                LogHelper.i(TAG, "collect() - extracted data: $deeplinkData, sign: $deeplinkSign")

                // A URI carrying only one of the two parameters is still cached, with the missing
                // one stored as null.
                if (deeplinkData != null || deeplinkSign != null) {
                    val bundle = Bundle(2).apply {
                        putString(KEY_DATA, deeplinkData)
                        putString(KEY_SIGN, deeplinkSign)
                    }

                    // 1. 原子操作更新内存缓存
                    cachedParams.set(bundle)
                    LogHelper.i(TAG, "Updated in-memory cache.")

                    // 2. 异步执行文件 I/O
                    executor.execute {writeCache(appContext, deeplinkData, deeplinkSign)}
                } else {
                    LogHelper.i(TAG, "collect() - No deeplink params found in URI")
                }
            } catch (e: Exception) {
                LogHelper.e(TAG, "Failed to collect deeplink params: ${e.message}")
            }
        }
    }

    /**
     * 预缓存方法：从文件加载参数到内存缓存，随后清除文件。
     * 这是一个阻塞操作，应在后台线程中调用。
     */
    private fun preCache(appContext: Context) {

        val currentParams = cachedParams.get()

        // Parameters already in memory win over the file, and the file is then deleted so its
        // record cannot be loaded later.
        if(currentParams != null){
            LogHelper.w(TAG, "Failed to preCaching, params is exists! Cleared file cache. params:$currentParams")
            DeeplinkDataSharer.clearDeeplinkData(appContext)
            return
        }

        val (sharedData, sharedSign, timestamp) = DeeplinkDataSharer.loadDeeplinkData(appContext)

        if (sharedData != null || sharedSign != null) {
            // TTL 校验：超过 10 分钟的数据视为过期并丢弃
            val currTimestamp = System.currentTimeMillis()
            // A record written 9 minutes ago gives an interval of 540000 ms, below CACHE_TTL_MS of
            // 600000, and is kept. One written 11 minutes ago gives 660000 and is dropped. A
            // record without a timestamp comes back stamped with the current time and counts as
            // fresh.
            val interval = currTimestamp - (timestamp ?: currTimestamp)
            val isValid = interval < CACHE_TTL_MS
            LogHelper.i(TAG, "Pre-caching found data in cache. currTimestamp: $currTimestamp cacheTs: ${timestamp}interval: ${interval/1000}s valid: $isValid data: $sharedData sign: $sharedSign")
            if(isValid){
                val bundle = Bundle(2).apply {
                    putString(KEY_DATA, sharedData)
                    putString(KEY_SIGN, sharedSign)
                }
                cachedParams.set(bundle)
                LogHelper.i(TAG, "Pre-caching successful.")
            }else{
                LogHelper.w(TAG, "Pre-caching Cache data is expired！")
            }
        } else {
            LogHelper.i(TAG, "No deeplink data found in file to pre-cache.")
        }
        LogHelper.i(TAG, "Cleared file cache.")
        // The file is deleted whether its record was loaded, expired or absent, so a stored record
        // is consumed at most once.
        DeeplinkDataSharer.clearDeeplinkData(appContext)
    }

    /**
     * 内部写缓存的辅助方法。
     * 这是一个阻塞操作，应在后台线程中调用。
     */
    private fun writeCache(appContext: Context, data: String?, sign: String?) {
        DeeplinkDataSharer.saveDeeplinkData(appContext, data, sign, System.currentTimeMillis())
        LogHelper.i(TAG, "Scheduled deeplink data write.")
    }

    /**
     * 返回内存缓存的参数；无缓存时返回一个空 Bundle。
     */
    fun getCurrentParams(): Bundle {
        val currentCache = cachedParams.get()

        return if (currentCache!= null) {
            // The cached Bundle instance itself is returned, not a copy, so callers share that
            // object with this collector.
            currentCache
        } else {
            LogHelper.i(TAG, "getCurrentParams() - Not found data in cache.")
            return Bundle(0)
        }
    }

    /**
    * 清空内存缓存和磁盘文件。
    */
    fun clearCache(context: Context?) {
        cachedParams.set(null)
        LogHelper.i(TAG, "Cleared in-memory cache.")

        // When no context is passed, the application-wide context from RiverSDKApplicationProxy is
        // used for the file deletion.
        val appContext = context?.applicationContext ?: RiverSDKApplicationProxy.getContext()

        // 在后台执行文件清除
        executor.execute {clearFileAsync(appContext)}
    }

    // 深度链接参数键
    const val KEY_DATA = "deep_link_data"
    const val KEY_SIGN = "deep_link_sign"

    // ========================= EventBus 通信实现 =========================
    class DeeplinkEventListener(eventType: Any) : EventListener2<Event>(eventType = eventType) {


        override fun onReceive(event: Event) {
            // Only events whose type is 1 trigger the preload; this listener ignores any other
            // type it receives.
            if (event.getType() == 1) {
                preloadCache()
            }
        }
    }

}
