package com.lanrato.riversdk.login

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.monitor.RiverDataMonitor

/**
 * The login cache: the last good server answer per login type, replayed when a login cannot
 * reach the server. init picks where it lives (NormalModeStrategy: one encrypted file per type);
 * before init nothing is cached.
 */
object LoginCacheManager {
    private const val TAG = "LoginCacheManager"

    private var appContext: Context? = null
    private var strategy: LoginStrategy? = null

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext ?: context
        strategy = NormalModeStrategy()
    }

    fun save(type: UserType, cache: LoginCache) {
        val context = appContext ?: return
        strategy?.saveLoginCache(context, type, cache)
    }

    fun removeCache(context: Context?, type: UserType) {
        val ctx = context ?: appContext ?: return
        strategy?.clearLoginCache(ctx, type)
    }

    /** The cached answer for the type, if it is fresh and (when given) belongs to uniqueId. */
    fun getLoginCache(type: UserType, uniqueId: String?): LoginCache? {
        val context = appContext ?: return null
        return strategy?.loadLoginCache(context, type, uniqueId ?: "")
    }

    fun hasCache(type: UserType): Boolean {
        val context = appContext ?: return false
        return try {
            strategy?.hasLoginCache(context, type) ?: false
        } catch (e: Exception) {
            LogHelper.e(TAG, "hasCache $type failed: $e")
            false
        }
    }

    /** Reports that a login was answered from the cache because the server could not be reached. */
    fun recordCacheLogin(uniqueId: String?, type: UserType, errorMsg: String?, cache: LoginCache) {
        val params = HashMap<String, Any>(4)
        params["loginType"] = type.toString()
        params["uniqueId"] = uniqueId ?: ""
        params["cacheTimestamp"] = cache.timestamp ?: ""
        params["errorMsg"] = errorMsg ?: ""
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "login_use_cache", params)
    }

    fun getCachedUserTypes(userId: String?): List<UserType> {
        val context = appContext ?: return emptyList()
        return strategy?.getLoginTypes(context, userId ?: "") ?: emptyList()
    }

    /** The types as one text, "GOOGLE_TYPE,FACEBOOK_TYPE". */
    fun formatUserTypes(types: List<UserType>?): String {
        return types?.joinToString(",") { it.toString() } ?: ""
    }
}
