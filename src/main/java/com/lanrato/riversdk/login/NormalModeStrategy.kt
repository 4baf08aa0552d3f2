/*
 * Loads, checks, saves and clears a login cache kept per user type through LoginCacheFiles. Reads
 * run on TaskExecutor, and the caller waits up to 3000 ms for the result. Saves and deletes are
 * handed off without waiting. loadLoginCache returns a cache only if it passes isCacheValid, which
 * also deletes expired files. hasLoginCache checks nothing but the stored user type.
 */
package com.lanrato.riversdk.login

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.StringUtils
import com.lanrato.riversdk.TaskExecutor
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class NormalModeStrategy : LoginStrategy {

    override fun loadLoginCache(context: Context, loginType: UserType, uniqueId: String): LoginCache? {
        // Without an application context nothing is read and the result is null.
        val appContext: Context = context.applicationContext ?: return null
        var resultCache: LoginCache? = null
        try {
            // The read runs on the executor, and get blocks this thread for at most 3000 ms. A
            // slow file read ends in TimeoutException and a null result rather than a longer wait.
            val cache = TaskExecutor.getInstance().submit({readLoginCache(appContext, loginType)},
                    null).get(3000L,
                    TimeUnit.MILLISECONDS)
            if (cache != null && isCacheValid(cache, appContext, loginType, uniqueId)) {
                resultCache = cache
            }
        } catch (e: TimeoutException) {
            LogHelper.exception(logTag, e)
        } catch (e: CancellationException) {
            LogHelper.exception(logTag, e)
        } catch (e: Exception) {
            LogHelper.exception(logTag, e)
        }
        return resultCache
    }

    private fun isCacheValid(loginCache: LoginCache, appContext: Context, loginType: UserType, uniqueId: String): Boolean {
        var bValid = false

        //1. Verify expired or not.
        if (loginCache.isExpired) {
            LogHelper.d(logTag, "The cache is expired!! Timestamp=" + loginCache.timestamp)
            LogHelper.d(logTag, "Current timestamp=" + System.currentTimeMillis() / 1000)
            // An expired cache is also deleted asynchronously, so later reads find nothing. A
            // unique id mismatch below rejects the cache but leaves the file in place.
            LoginCacheFiles.deleteCacheAsync(appContext, loginType)
        } else if (StringUtils.isNotEmpty(uniqueId) && uniqueId != loginCache.loginUniqueId) {
            //2. Verify the cached login id matches a given unique id.
            LogHelper.d(logTag, "The cache login id does not match!! UniqueId=" + loginCache.loginUniqueId)
            LogHelper.d(logTag, "Current UniqueId=" + uniqueId)
        } else {
            // Reached when the cache is not expired and the given uniqueId is either empty, which
            // skips the id check, or equal to the cached id.
            bValid = true
        }

        return bValid
    }

    override fun saveLoginCache(context: Context, loginType: UserType, currLoginCache: LoginCache) {
        // loginType is not passed on. Only the cache object goes to the asynchronous save, using
        // the application context.
        LoginCacheFiles.saveLoginCacheAsync(context.applicationContext, currLoginCache)
    }

    override fun clearLoginCache(context: Context, loginType: UserType) {
        LoginCacheFiles.deleteCacheAsync(context.applicationContext, loginType)
    }

    override fun getLoginTypes(context: Context, userId: String): List<UserType>? {
        // In this mode the result is always an empty list, never null.
        return emptyList()
    }

    override fun hasLoginCache(context: Context, loginType: UserType): Boolean {
        val appContext: Context = context.applicationContext ?: return false
        var hasLoginCache = false

        val cache = TaskExecutor.getInstance().submit({ readLoginCacheForCheck(appContext, loginType) }, null
        ).get(3000L, TimeUnit.MILLISECONDS)

        // Only the stored type must match. Expiry and unique id are not checked, so this can be
        // true where loadLoginCache returns null.
        hasLoginCache = cache != null && cache.loginType == loginType
        return hasLoginCache
    }

    companion object {
        private const val logTag = "NormalModeStrategy"

        private fun readLoginCache(appContext: Context, loginType: UserType): LoginCache? {
            return LoginCacheFiles.readLoginCache(appContext, loginType)
        }

        private fun readLoginCacheForCheck(appContext: Context, loginType: UserType): LoginCache? {

            return LoginCacheFiles.readLoginCache(appContext, loginType)
        }
    }
}
