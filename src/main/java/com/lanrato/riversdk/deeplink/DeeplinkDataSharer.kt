/*
 * Stores one deeplink record (data, sign and a timestamp) as a single JSON object in a cache file,
 * and reads it back or deletes it. Writes hold an exclusive FileLock and reads hold a shared one,
 * so a reader in another process cannot see a half-written file. Deletion takes no lock. Each save
 * replaces the whole record. Every failure is logged and swallowed, and reads then fall back to
 * (null, null, 0L).
 */
package com.lanrato.riversdk.deeplink

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.ByteSizeFormatter
import java.io.File
import java.io.RandomAccessFile
import java.nio.channels.FileLock
import kotlin.text.Charsets
import org.json.JSONException
import org.json.JSONObject

object DeeplinkDataSharer {

    private const val TAG = "DeeplinkDataSharer"
    private const val CACHE_FILE_NAME = "riversdk_deeplink_cache.json"
    private const val DIR_NAME = "river_sdk"
    private val KEY_DATA = "deep_link_data"
    private val KEY_SIGN = "deep_link_sign"
    private val KEY_TIMESTAMP = "deep_link_timestamp"

    private fun getCacheFile(context: Context): File {
        val baseDir = ByteSizeFormatter.getStorageDir(context.applicationContext, DIR_NAME)
        return File(baseDir, CACHE_FILE_NAME)
    }


    fun saveDeeplinkData(context: Context, data: String?, sign: String?, timestamp: Long?) {
        val file = getCacheFile(context)
        val json = JSONObject()
        // With Android's JSONObject, putting a null value removes the key. A null data, sign or
        // timestamp is therefore simply absent from the written JSON, and loading reads it back as
        // null, or as the current time for the timestamp.
        json.put(KEY_DATA, data)
        json.put(KEY_SIGN, sign)
        json.put(KEY_TIMESTAMP, timestamp)
        val jsonString = json.toString()

        try {
            RandomAccessFile(file, "rw").use { raf ->
                raf.channel.use { channel ->
                    var lock: FileLock? = null
                    try {
                        // 独占文件锁
                        lock = channel.lock()
                        LogHelper.i(TAG, "Writing deeplink data with lock: $jsonString")
                        // Truncating first matters because a record shorter than the previous one
                        // would otherwise leave old bytes after it and make the JSON unparsable.
                        raf.setLength(0L) // 清空文件
                        raf.write(jsonString.toByteArray(Charsets.UTF_8))
                    } finally {
                        lock?.release()
                    }
                }
            }
        } catch (e: Exception) {
            LogHelper.e(TAG, "Failed to write deeplink data: ${e.message}", e)
        }
    }

    /**
     * 【进程安全】读取深度链接参数
     */
    fun loadDeeplinkData(context: Context): Triple<String?, String?, Long?> {
        val file = getCacheFile(context)
        if (!file.exists() || file.length() == 0L) {
            return Triple(null, null, 0L)
        }
        try {
            RandomAccessFile(file, "r").use { raf ->
                raf.channel.use { channel ->
                    var lock: FileLock? = null
                    try {
                        // 共享文件锁
                        lock = channel.lock(0L, Long.MAX_VALUE, true)

                        val buffer = ByteArray(raf.length().toInt())
                        raf.readFully(buffer)
                        val jsonString = String(buffer, Charsets.UTF_8)
                        LogHelper.i(TAG, "Reading deeplink data with lock: $jsonString")

                        if (jsonString.isBlank()) {
                            // This return leaves the use lambdas non-locally; the finally still
                            // releases the lock, and use still closes the channel and the file.
                            return Triple(null, null, 0L)
                        }

                        try {
                            val json = JSONObject(jsonString)
                            val data = json.optString(KEY_DATA, null)
                            val sign = json.optString(KEY_SIGN, null)
                            // A missing timestamp defaults to the time of loading, so a record
                            // saved without one looks freshly written to the TTL check in
                            // DeeplinkParamsCollector.preCache.
                            val timestamp = json.optLong(KEY_TIMESTAMP, System.currentTimeMillis())
                            return Triple(data, sign, timestamp)
                        } catch (e: JSONException) {
                            LogHelper.e(TAG, "Failed to parse deeplink JSON: $jsonString", e)
                            return Triple(null, null, 0L)
                        }
                    } finally {
                        lock?.release()
                    }
                }
            }
        } catch (e: Exception) {
            LogHelper.e(TAG, "Failed to read deeplink data: ${e.message}", e)
        }
        return Triple(null, null, 0L)
    }

    /**
     * 删除深度链接缓存数据文件。
     */
    fun clearDeeplinkData(context: Context) {
        try {
            val file = getCacheFile(context)
            if (file.exists()) {
                // delete() reports failure through its return value rather than by throwing, so
                // that case is only logged as a warning.
                if (file.delete()) {
                    LogHelper.i(TAG, "Cleared deeplink data file by deletion.")
                } else {
                    LogHelper.w(TAG, "Failed to delete deeplink data file.")
                }
            }
        } catch (e: SecurityException) {
            LogHelper.e(
                TAG,
                "Failed to delete deeplink data file due to a security exception.",
                e
            )
        } catch (e: Exception) {
            LogHelper.e(TAG, "Failed to clear deeplink data: ${e.message}", e)
        }
    }
}
