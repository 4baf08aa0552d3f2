package com.lanrato.riversdk.core.net.chunks

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import java.io.File

/**
 * Where chunked transfers keep their files: a folder in the app's cache. At init the pieces
 * an earlier run left unfinished (".part") are removed.
 */
object ChunksManager {
    private const val TAG = "ChunksManager"
    private const val DIR = "riversdk_chunks"

    @JvmStatic
    fun init(context: Context) {
        val dir = File(context.applicationContext.cacheDir, DIR)
        if (!dir.isDirectory && !dir.mkdirs()) {
            LogHelper.w(TAG, "can't make $dir")
            return
        }
        dir.listFiles { file -> file.name.endsWith(".part") }?.forEach { it.delete() }
    }
}
