/*
 * Salvages recent log text on the TaskExecutor in two calls. The listener variant copies the
 * work-order log reader's text line by line into a new file under the cache folder river_log,
 * reporting each stage of one chunk task to the listener. The file variant posts that file's text,
 * with the package and file names, through the work-order uploader, passing a block that deletes
 * the file. Both calls return at once.
 */
package com.lanrato.riversdk.logupload

import com.lanrato.riversdk.TaskExecutor
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.net.chunks.ChunkTask
import com.lanrato.riversdk.download.DownloadListener
import com.lanrato.riversdk.workorder.LogUploader as WorkOrderLogUploader
import java.io.File
import java.io.FileWriter

/**
 * The log salvage a user starts from a web page's logo: [upload] with a listener collects this
 * process's recent log into a file (a chunk task), and [upload] with that file sends it to the log
 * upload address.
 */
object LogUploader {
    private const val TAG = "LogUploader"

    @JvmStatic
    fun upload(listener: DownloadListener) {
        TaskExecutor.getInstance().execute {
            val context = RiverSDKApplicationProxy.getContext()
            val dir = File(context.cacheDir, "river_log").apply { mkdirs() }
            // The task id and the file name each read the clock separately, so the two may differ.
            val task = ChunkTask(System.currentTimeMillis().toString(), File(dir, "salvage_${System.currentTimeMillis()}.log"))
            listener.onReady(task)
            try {
                val lines = WorkOrderLogUploader.readLog().lines()
                listener.onStart(task)
                val writer = FileWriter(task.file)
                task.downloader.attach(writer)
                lines.forEachIndexed { i, line ->
                    if (task.downloader.isReleased) {
                        listener.onStop(task)
                        return@execute
                    }
                    writer.write(line)
                    writer.write("\n")
                    // Progress counts lines: with 200 lines, the first write reports 1 of 200 and
                    // the last reports 200 of 200.
                    listener.onProgress((i + 1).toLong(), lines.size.toLong())
                }
                writer.flush()
                listener.onFinished(task)
            } catch (e: Exception) {
                LogHelper.e(TAG, "log salvage failed", e)
                task.downloader.release()
                listener.onError(-1, task, e)
            }
        }
    }

    @JvmStatic
    fun upload(file: File) {
        TaskExecutor.getInstance().execute {
            val text = try {
                file.readText()
            } catch (e: Exception) {
                LogHelper.e(TAG, "cannot read $file", e)
                // An unreadable file is only logged, so nothing is posted and the file stays.
                return@execute
            }
            val context = RiverSDKApplicationProxy.getContext()
            WorkOrderLogUploader.post(context, mutableMapOf("packageName" to context.packageName, "fileName" to file.name, "log" to text),
                "salvaged log upload") { file.delete() }
        }
    }
}
