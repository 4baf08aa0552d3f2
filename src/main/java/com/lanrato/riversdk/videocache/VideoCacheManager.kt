package com.lanrato.riversdk.videocache

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import java.io.File

/** The videos the SDK's pages leave on the device (picked, compressed) and their clearing. */
object VideoCacheManager {
    private const val TAG = "VideoCacheManager"
    private const val DIR_NAME = "river_video"

    @JvmStatic
    fun getCacheDir(context: Context): File = File(context.cacheDir, DIR_NAME)

    /** Deletes every cached video (and the folders under the cache); returns how many files went. */
    @JvmStatic
    fun clearCache(context: Context): Int {
        val dir = getCacheDir(context)
        val files = dir.walkBottomUp().filter { it != dir }.toList()
        var deleted = 0
        files.forEach {
            val wasFile = it.isFile
            if (it.delete() && wasFile) deleted++
        }
        LogHelper.i(TAG, "video cache cleared: $deleted files")
        return deleted
    }
}
