/*
 * Keeps a process-wide singleton pool of SDKWebView instances so that pages can reuse views
 * instead of building new ones. There are two stores: a generic pool keyed by view hashCode,
 * capped at two entries, and a tagged map of preloaded views keyed by a caller string. acquire
 * takes a view from the tagged map first, then from the generic pool (destroying any view idle
 * more than ten minutes), and otherwise creates one by reflection inside a MutableContextWrapper.
 * A reused view gets its base context swapped at once, and its resume and init are posted to
 * TaskExecutor. release, destroy and trimMemory remove views from both stores on the calling
 * thread, while pause and destroy work is posted to TaskExecutor.
 */
package com.lanrato.riversdk.core.webveiew

import android.content.Context
import android.content.MutableContextWrapper
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.TaskExecutor
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * The constructor is private, so getInstance is the only way to create the pool.
 */
class WebViewPool private constructor() {
    companion object {
        private const val TAG = "WebViewPoolV2"

        @Volatile
        private var INSTANCE: WebViewPool? = null

        // 陈旧阈值：10分钟，超过这个时间闲置则销毁而不是复用
        private const val STALE_THRESHOLD_MS = 10 * 60 * 1000L

        // 默认通用池大小
        private const val MAX_GENERIC_POOL_SIZE = 2

        /**
         * Posted by acquire for every reused view. A failure in onResume or resumeTimers is logged
         * and swallowed, so init still runs. init receives the base context that attachContext has
         * just set to the caller's context.
         */
        private fun reinitReusedWebView(finalWebView: SDKWebView) {
            try {
                // 从复用池获取后，立即调用 onResume() 和 resumeTimers()
                finalWebView.onResume()
                finalWebView.resumeTimers()
            } catch (e: Exception) {
                LogHelper.e(
                    TAG,
                    "Error onResume/resumeTimers for reused WebView [${finalWebView.hashCode()}]",
                    e
                )
            }
            LogHelper.d(TAG, "Re-initializing reused WebView [${finalWebView.hashCode()}]")
            // The cast relies on createWebView, which wraps every view it builds, including its
            // fallback, in a MutableContextWrapper.
            finalWebView.init((finalWebView.context as MutableContextWrapper).baseContext, null, null)
        }

        // 辅助方法：暂停 WebView 上的所有活动 (onPause 和 pauseTimers)
        private fun pauseWebView(webView: SDKWebView) {
            // Used only by destroy. It calls onPause alone, and exceptions are logged rather than
            // rethrown.
            try {
                webView.onPause()     // 暂停页面活动
            } catch (e: Exception) {
                LogHelper.e(
                    TAG,
                    "Error onPause/pauseTimers for WebView [${webView.hashCode()}] during release",
                    e
                )
            }
        }

        // 辅助方法：暂停 WebView 上的所有活动 (onPause 和 pauseTimers)
        private fun pauseWebViewForRelease(webView: SDKWebView) {
            // Used only by release, before the view is reset and pooled or destroyed.
            try {
                webView.onPause()     // 暂停页面活动
            } catch (e: Exception) {
                LogHelper.e(
                    TAG,
                    "Error onPause/pauseTimers for WebView [${webView.hashCode()}] during release",
                    e
                )
            }
        }

        // 辅助方法：实际销毁 WebView 的操作
        private fun destroyWebView(webView: SDKWebView) {
            // Reached only through the runnable posted by scheduleDestroy. A throwing destroy is
            // logged, so it never propagates into the executor.
            try {
                webView.destroy()
                LogHelper.i(
                    TAG,
                    "WebView [${webView.hashCode()}] destroyed successfully."
                )
            } catch (e: Exception) {
                LogHelper.e(TAG, "Error destroying WebView [${webView.hashCode()}]", e)
            }
        }

        // 辅助方法：逐个安排销毁 WebView
        @JvmStatic
        private fun destroyAll(webViewsToDestroy: ArrayList<SDKWebView>, objInstance: WebViewPool) {
            // This loop itself runs inside a task posted by trimMemory, and each view then gets
            // its own separately posted destroy task.
            webViewsToDestroy.forEach { webView ->
                objInstance.scheduleDestroy(webView)
            }
        }

        @JvmStatic
        fun getInstance(): WebViewPool {
            // Double-checked locking. The first read skips the lock once INSTANCE is set. The
            // second read inside synchronized means two racing first callers end up sharing one
            // instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: WebViewPool().also {
                    INSTANCE = it
                }
            }
        }
    }

    /**
     * Read by createWebView through reflection. Any class set here needs a public constructor
     * taking a MutableContextWrapper, or creation falls back to plain SDKWebView.
     */
    private var webViewClass: Class<out SDKWebView> = SDKWebView::class.java

    // --- 池子数据结构 ---
    // 通用池，用于不带 Tag 的 WebView
    private val genericPool = ConcurrentHashMap<Int, PooledWebViewEntry>()

    // AtomicInteger 保持线程安全的计数
    private val genericPoolCount = AtomicInteger(0)

    // 带 Tag 的预加载 WebView 存储
    private val taggedPool = ConcurrentHashMap<String, TaggedWebViewEntry>()

    // --- 条目数据类 ---
    // 用于通用池，记录 WebView 何时被添加进池中
    private data class PooledWebViewEntry(
        val webView: SDKWebView,
        val addedToPoolTimestamp: Long = System.currentTimeMillis() // 进入池子的时间
    )

    // 用于预加载池，记录 WebView 何时被预加载
    private data class TaggedWebViewEntry(
        val webView: SDKWebView,
        val preloadedTimestamp: Long = System.currentTimeMillis() // 预加载时间
    )

    /**
     * 获取通用 WebView。
     * 如果池中有可用且未过期的通用 WebView，则复用；否则创建新的。
     */
    fun <T : SDKWebView> obtain(context: Context): T {
        // 直接调用 acquire(context, "")，复用其逻辑来处理通用 WebView 的获取
        return acquire<T>(context, "")
    }

    /**
     * 释放 WebView。
     * 当 WebView 完成使用后调用此方法，将其回收到池中供后续复用。
     */
    fun <T : SDKWebView> release(webView: T?) {
        // A null release only logs the pool state.
        if (webView == null) {
            logPoolState()
            return
        }

        // sdkTag is set by acquire whenever a non-empty tag was requested.
        val currentWebViewTag = webView.sdkTag?.toString() // 获取当前WebView的tag

        LogHelper.i(
            TAG,
            "Releasing WebView [${webView.hashCode()}]. Current tag (from webView.sdkTag): $currentWebViewTag"
        )

        // 优先级检查 1: 该 WebView 是否已经作为“指定Tag的WebView”存在于 taggedPool 中？
        // 如果是，即使需要回收，也应从 taggedPool 中移除，因为它现在是一个“未指定Tag”的通用WebView。
        // 即使它在 genericPool 中已存在，也不应该阻止它从 taggedPool 移除。
        if (!currentWebViewTag.isNullOrEmpty() && taggedPool.containsKey(currentWebViewTag)) {
            LogHelper.i(
                TAG,
                "WebView [${webView.hashCode()}] found in tagged pool. remove."
            )
            // Dropping the tag entry stops a later acquire with this tag from handing out a view
            // that is being pooled generically or destroyed.
            taggedPool.remove(currentWebViewTag)
        }

        // 优先级检查 2: 该 WebView 是否已经在 genericPool 中？
        // 如果它已经在通用池中，说明它之前已被处理过，避免重复操作。
        if (genericPool.containsKey(webView.hashCode())) {
            LogHelper.i(
                TAG,
                "WebView [${webView.hashCode()}] already in generic pool. Skipping release."
            )
            // Returning here means a second release of the same view neither pauses and resets it
            // again nor increments the count twice. Pool identity is the view's hashCode.
            return // 如果它已经在通用池中，直接返回。
        }

        // 统一处理暂停和重置
        TaskExecutor.getInstance().post(Runnable { pauseWebViewForRelease(webView) }) // 暂停 WebView
        // reset runs synchronously on this thread, while the pause above is only posted, so the
        // reset may run before the pause does.
        resetWebView(webView) // 重置状态

        // 将 WebView 加入通用池（如果池未满），否则销毁
        if (genericPoolCount.get() < MAX_GENERIC_POOL_SIZE) {
            // Example: with count 0 the view is stored and the count becomes 1. After two such
            // releases the count is 2, so a third distinct view goes to scheduleDestroy instead.
            genericPool[webView.hashCode()] = PooledWebViewEntry(webView)
            genericPoolCount.incrementAndGet()
            LogHelper.i(
                TAG,
                "WebView [${webView.hashCode()}] added to generic pool. Pool size: ${genericPoolCount.get()}"
            )
        } else {
            LogHelper.i(
                TAG,
                "Generic pool is full (size: ${genericPoolCount.get()}). Destroying WebView [${webView.hashCode()}]."
            )
            scheduleDestroy(webView)
        }

        logPoolState()
    }

    /**
     * 安排销毁 WebView 任务。
     */
    private fun scheduleDestroy(webView: SDKWebView?) {
        if (webView == null) {
            return
        }

        LogHelper.i(
            TAG,
            "Attempting to destroy WebView [${webView.hashCode()}]"
        )

        // Destruction is deferred to TaskExecutor, so the view stays alive until that task runs.
        TaskExecutor.getInstance().post(Runnable { destroyWebView(webView) })
    }

    /**
     * 获取预加载的 WebView。
     * 注意：此方法仅用于检查是否存在预加载的 WebView，不会将其从池中移除。
     * 如果需要移除，请使用 `acquire(context, tag)`。
     */
    fun getTaggedWebView(tag: String): SDKWebView? {
        // This is only a peek. It neither removes the entry nor checks how long the view has been
        // idle.
        val entry = taggedPool[tag]

        return entry?.webView
    }

    /**
     * The returned string is ignored by every caller here; the log line is what matters.
     */
    private fun logPoolState(): String {
        val logInfo =
            "WebViewPool{tagged=${taggedPool.size}, generic=${genericPoolCount.get()}(${genericPool.size} actual entries)}"
        LogHelper.i(TAG, logInfo)
        return logInfo
    }

    /**
     * 获取 WebView。
     * 支持两种模式：
     * 1. 传入非空 tag：如果预加载池中存在该 Tag 的 WebView，则从池中移除并复用；
     *    否则从通用池获取或创建新的。新创建的或来自通用池的会被加入预加载池。
     * 2. 传入空 tag：从通用池中获取一个可用且未过期的 WebView。如果池中没有或已过期，
     *    则创建新的。
     */
    fun <T : SDKWebView> acquire(context: Context, tag: String = ""): T {
        logPoolState()

        var webView: SDKWebView? = null
        var isFromTaggedPool = false

        // 1. 尝试从 Tagged 池获取指定 Tag 的 WebView
        val taggedEntry = if (tag.isNotEmpty()) {
            // remove rather than get means a stored tagged entry is handed to at most one acquire
            // call.
            taggedPool.remove(tag)
        } else {
            null
        }

        if (taggedEntry != null) {
            webView = taggedEntry.webView
            isFromTaggedPool = true
            LogHelper.i(
                TAG,
                "Reusing tag[${tag}]'s WebView [${webView.hashCode()}] (preloaded ${(System.currentTimeMillis() - taggedEntry.preloadedTimestamp) / 1000}s ago). Removing from tagged map for use."
            )
        }

        // 2. 如果没有从 Tagged 池获取到，尝试从 Generic 池获取
        if (webView == null && genericPool.isNotEmpty()) {
            // ConcurrentHashMap keys have no insertion order, so this is an arbitrary entry, not
            // the oldest. Only this one entry is examined: if it is stale, webView stays null and
            // a new view is created even when other entries remain.
            val firstWebViewHashcode = genericPool.keys.firstOrNull()
            firstWebViewHashcode?.let {
                val remove = genericPool.remove(firstWebViewHashcode)
                remove?.run {
                    // The count is decremented only when the remove actually returned an entry,
                    // which keeps it paired with real removals.
                    genericPoolCount.decrementAndGet()
                    val currentTime = System.currentTimeMillis()
                    val idleTime = currentTime - this.addedToPoolTimestamp

                    // Example: a view added 11 minutes ago has an idle time of 660000 ms, which
                    // exceeds 600000 ms, so it is destroyed rather than reused.
                    if (idleTime > STALE_THRESHOLD_MS) {
                        LogHelper.w(
                            TAG,
                            "WebView [${this.webView.hashCode()}] from generic pool is stale (idle for ${idleTime / 1000}s). Destroying."
                        )
                        scheduleDestroy(this.webView)
                    } else {
                        LogHelper.i(
                            TAG,
                            "Reusing WebView [${this.webView.hashCode()}] from generic pool (idle for ${idleTime / 1000}s)."
                        )
                        webView = this.webView
                    }
                }
            }
        }

        // 3. 如果没有找到可复用的，创建新的 WebView
        var isCreateNew = false
        if (webView == null) {
            LogHelper.i(TAG, "Creating new WebView (tag: $tag)")
            webView = createWebView<SDKWebView>(context)
            // isReused drives the context and reinit block below and is left on the view for other
            // code to read.
            webView.setReused(false) // 标记为新建
            isCreateNew = true
        } else {
            webView.setReused(true) // 标记为复用
        }

        // 统一处理 Context 绑定和重新初始化
        if (webView.isReused) {
            // The base context is swapped synchronously before reinit is posted, so the posted
            // init already sees the caller's context.
            attachContext(webView, context) // 绑定 Context
            val finalWebView = webView
            TaskExecutor.getInstance().post(Runnable { reinitReusedWebView(finalWebView) })
        }

        if (tag.isNotEmpty()) {
            webView.sdkTag = tag // 设置 tag
            // A new view, or one taken from the generic pool, is also stored under the tag while
            // being returned. Example: acquire("a") on empty pools creates view V and stores
            // taggedPool["a"] = V. The next acquire("a") then removes that entry and returns V
            // again, without re-storing it.
            if (isCreateNew || (webView.isReused && !isFromTaggedPool)) {
                taggedPool[tag] = TaggedWebViewEntry(webView)
                LogHelper.i(
                    TAG,
                    "WebView [${webView.hashCode()}] (new or from generic pool) now in tagged pool with tag [${tag}]"
                )
            } else if (isFromTaggedPool) {
                LogHelper.i(
                    TAG,
                    "WebView [${webView.hashCode()}] was from tagged pool for tag [${tag}] and is now in use."
                )
            }
        }

        logPoolState()

        // Unchecked cast: the caller picks T, and the view's real class comes from webViewClass or
        // the fallback.
        return webView as T
    }

    /**
     * 收缩内存。
     * 根据配置的策略清理池中的 WebView。
     */
    fun trimMemory() {
        LogHelper.i(
            TAG,
            "Trimming memory: Applying configured strategy."
        )
        // Each view is collected at most once, so it is scheduled for destruction at most once.
        val webViewsToDestroy = ArrayList<SDKWebView>()
        val currentTime = System.currentTimeMillis()

        // 根据策略过滤 WebView
        // 遍历通用池 (始终清空)
        genericPool.keys.forEach { key ->
            genericPool.remove(key)?.let {
                LogHelper.d(
                    TAG,
                    "trimMemory: Removing WebView [${it.webView.hashCode()}] from generic pool."
                )
                if (!webViewsToDestroy.contains(it.webView)) webViewsToDestroy.add(it.webView)
            }
        }
        // The count is forced to zero after draining, whatever value it held before.
        genericPoolCount.set(0) // 重置计数

        // 遍历预加载池，决定是否销毁
        val iterator = ArrayList(taggedPool.keys).iterator()
        // The loop walks a snapshot of the keys, so removing tags inside it does not disturb the
        // iteration.
        while (iterator.hasNext()) {
            val tag = iterator.next()
            // The entry may already have been removed by a concurrent acquire or release, in which
            // case let skips it.
            val entry = taggedPool[tag] // 直接从 map 获取，不迭代 map 自身
            entry?.let {
                val idleTime = currentTime - it.preloadedTimestamp

                // Same rule as acquire's generic path: more than 600000 ms since preloading counts
                // as stale, measured against a single currentTime taken at the start.
                val isStale = idleTime > STALE_THRESHOLD_MS

                if (isStale) {
                    LogHelper.i(
                        TAG,
                        "trimMemory: Tagged WebView for key $tag [${it.webView.hashCode()}] is stale (idle for ${idleTime / 1000}s). Removing from tagged pool; destroyed unless on screen."
                    )
                    // The tag is removed even for a view that is on screen. Only views with no
                    // parent are added to the destroy list.
                    taggedPool.remove(tag)
                    // A view still on screen is released by its content view when that closes.
                    if (it.webView.parent == null && !webViewsToDestroy.contains(it.webView)) webViewsToDestroy.add(it.webView)
                } else {
                    LogHelper.i(
                        TAG,
                        "trimMemory: Tagged WebView for key $tag [${it.webView.hashCode()}] is not stale (idle for ${idleTime / 1000}s). Keeping."
                    )
                }
            }
        }

        if (webViewsToDestroy.isNotEmpty()) {
            LogHelper.i(
                TAG,
                "Destroying ${webViewsToDestroy.size} WebViews due to memory trim."
            )
            // The whole list is handed over in one posted task, and destroyAll then posts one
            // destroy per view.
            TaskExecutor.getInstance().post(Runnable { destroyAll(webViewsToDestroy, this) })
        }

        LogHelper.i(
            TAG,
            "Memory trim complete. Generic pool size: ${genericPoolCount.get()}, Tagged pool size: ${taggedPool.size}"
        )
        logPoolState()
    }

    /**
     * 销毁 WebView。
     * 直接将 WebView 彻底销毁，不尝试回收到池中。
     * @param webView 要销毁的 WebView 实例。
     * @param isReuse 默认为 true，当前未使用。
     */
    fun <T : SDKWebView> destroy(webView: T?, isReuse: Boolean = true) {
        val returnWebView = webView

        if (returnWebView == null) {
            logPoolState()
            return
        }

        // Same tag lookup as in release, so a destroyed view can no longer be acquired by its tag.
        val currentWebViewTag = returnWebView.sdkTag?.toString() // 获取当前WebView的tag

        LogHelper.i(
            TAG,
            "Destroying WebView [${returnWebView.hashCode()}]. Current tag (from webView.sdkTag): $currentWebViewTag"
        )

        // 优先级检查 1: 该 WebView 是否已经作为“指定Tag的WebView”存在于 taggedPool 中？
        // 如果是，即使需要回收，也应从 taggedPool 中移除，因为它现在是一个“未指定Tag”的通用WebView。
        // 即使它在 genericPool 中已存在，也不应该阻止它从 taggedPool 移除。
        if (!currentWebViewTag.isNullOrEmpty() && taggedPool.containsKey(currentWebViewTag)) {
            LogHelper.i(
                TAG,
                "WebView [${returnWebView.hashCode()}] found in tagged pool. remove."
            )
            taggedPool.remove(currentWebViewTag)
        }

        // Keyed by hashCode; the count is decremented only together with an actual removal.
        if (genericPool.containsKey(returnWebView.hashCode())) {
            LogHelper.i(
                TAG,
                "WebView [${returnWebView.hashCode()}] found in generic pool. remove."
            )

            genericPool.remove(returnWebView.hashCode())
            genericPoolCount.decrementAndGet()
        }

        TaskExecutor.getInstance().post(Runnable { pauseWebView(returnWebView) })
        // Reset runs now on the calling thread, while pause and destroy are both posted.
        resetWebView(returnWebView)

        // 强制彻底销毁
        LogHelper.i(
            TAG,
            "Destroying WebView [${returnWebView.hashCode()}]."
        )
        scheduleDestroy(returnWebView)

        logPoolState()
    }

    /**
     * 辅助方法：重置 WebView 的状态。
     */
    private fun resetWebView(webView: SDKWebView) {
        try {
            webView.reset()
            LogHelper.d(
                TAG,
                "WebView [${webView.hashCode()}] has been reset."
            )
        } catch (e: Exception) {
            LogHelper.e(TAG, "Error resetting WebView [${webView.hashCode()}]", e)
        }
    }

    /**
     * 可配置化的WebView类名。
     */
    fun setWebViewClass(clazz: Class<out SDKWebView>) {
        webViewClass = clazz
        LogHelper.i(
            TAG,
            "Set WebView class to: ${clazz.simpleName}"
        )
    }

    private fun <T : SDKWebView> createWebView(context: Context): T {
        val mutableContextWrapper = MutableContextWrapper(context)

        val view: SDKWebView = try {
            // Any exception, such as a missing constructor or one thrown inside the constructor,
            // falls back to a plain SDKWebView that uses the same wrapper.
            webViewClass.getConstructor(MutableContextWrapper::class.java).newInstance(mutableContextWrapper)
        } catch (e: Exception) {
            LogHelper.e(
                TAG,
                "Failed to create custom WebView ${webViewClass.simpleName}. Falling back to SDKWebView.",
                e
            )
            SDKWebView(mutableContextWrapper)
        }
        // Unchecked cast; the only caller here passes SDKWebView as T.
        return view as T
    }

    private fun attachContext(webView: SDKWebView, context: Context) {
        webView.context.run {
            // Only a MutableContextWrapper can have its base context replaced; otherwise the view
            // keeps its old context and a warning is logged.
            if (this is MutableContextWrapper) {
                (webView.context as MutableContextWrapper).baseContext = context
            } else {
                LogHelper.w(
                    TAG,
                    "WebView [${webView.hashCode()}] context is not a MutableContextWrapper."
                )
            }
        }
    }
}
