package com.lanrato.riversdk.logupload

import android.os.Process
import com.lanrato.riversdk.ShellExec
import com.lanrato.riversdk.TaskExecutor
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.net.chunks.ChunkTask
import com.lanrato.riversdk.domain.DomainUrls
import com.lanrato.riversdk.download.DownloadListener
import com.lanrato.riversdk.request.NetRequestManager
import com.lanrato.riversdk.request.NetRequestMessage
import org.json.JSONObject
import java.io.File
import java.io.FileWriter

/**
 * The log salvage a user starts from a web page's logo: [upload] with a listener collects this
 * process's recent log into a file (a chunk task), and [upload] with that file sends it to the log
 * upload address.
 */
object LogUploader {
    private const val TAG = "LogUploader"
    private const val MAX_LINES = 2000

    @JvmStatic
    fun upload(listener: DownloadListener) {
        TaskExecutor.getInstance().execute {
            val context = RiverSDKApplicationProxy.getContext()
            val dir = File(context.cacheDir, "river_log").apply { mkdirs() }
            val task = ChunkTask(System.currentTimeMillis().toString(), File(dir, "salvage_${System.currentTimeMillis()}.log"))
            listener.onReady(task)
            try {
                val lines = (ShellExec.exec("logcat -d -v time -t $MAX_LINES --pid=${Process.myPid()}", false).stdout ?: "")
                    .lines()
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
                return@execute
            }
            val context = RiverSDKApplicationProxy.getContext()
            val message = NetRequestMessage.obtain<JSONObject?>()
            message.setContext(context)
            message.setMaxRetryTimes(1)
            message.setUrl(DomainUrls.tdUploadUrl)
            message.setRequestMethod(4)
            message.setRequestParams(mutableMapOf("packageName" to context.packageName, "fileName" to file.name, "log" to text))
            message.callback = object : ResponseCallback<JSONObject?> {
                override fun callbackSuccess(json: JSONObject?) {
                    if (json?.optInt("result") == 1) {
                        LogHelper.i(TAG, "salvaged log uploaded")
                        file.delete()
                    } else {
                        LogHelper.w(TAG, "salvaged log upload fail msg = " + json?.optString("msg"))
                    }
                }

                override fun callbackError(msg: String) {
                    LogHelper.w(TAG, "salvaged log upload net error msg = $msg")
                }
            }
            NetRequestManager.getInstance().enqueue(message)
        }
    }
}
