package com.lanrato.riversdk.httpdiagnosis

import android.content.Context
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.module.ModuleInitializer
import com.lanrato.riversdk.NetworkUtils
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * 请求 https://www.<二级域名>,把请求结果拼成诊断日志交给监听器
 */
object HttpProbe : ModuleInitializer {

    /**
     * Holds one listener at a time; setListener() replaces any earlier one.
     */
    private var listener : HttpLogListener? = null

    override fun getName(): String {
        return "---------- Http Task ----------"
    }

    override fun initialize(context: Context) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            logLine(getName())
            HostDRManager.getInstance().sld?.let { domain -> probe(context, "https://www.$domain") }
        }
    }

    fun setListener(listener: HttpLogListener) {
        this.listener = listener
    }

    private fun probe(context: Context,requestUrl: String) {
        val requestStartTime : Long = System.currentTimeMillis()
        var connection : HttpURLConnection? = null
        try {
            connection = URL(requestUrl).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 20000
            connection.requestMethod = "GET"
            //1.Http请求阻塞拿到Http的状态码、HTTP 响应首部
            val httpCode : Int = connection.responseCode
            //获取HTTP 响应首部
            val headerFields : Map<String,List<String>>? = connection.headerFields
            // For a 4xx or 5xx status getInputStream throws IOException, so such responses reach
            // the catch branch and are logged with code -1.
            val inputStream = connection.inputStream//这里已经获取到HTTP字节输入流了,但是没有读入
            // Timing stops before any body is read, so it covers connecting, sending and receiving
            // headers; the body is never consumed.
            val requestTime: Long = System.currentTimeMillis() - requestStartTime
            inputStream.close()//2.关闭输入流
            //3.封装结果,拼接字符串交给监听器
            val result: HttpResult = HttpResult(requestUrl, httpCode, headerFields, requestTime.toInt(), "ok", connection.contentLength)
            logLine(result.encode())
        } catch (e : IOException) {
            e.printStackTrace()
            val requestTime: Long = System.currentTimeMillis() - requestStartTime
            // On failure headers are null and contentLength is 0; a null exception message becomes
            // an empty errorMessage.
            val result = HttpResult(requestUrl, -1, null, requestTime.toInt(), e.message ?: "", 0)
            logLine(result.encode())
        } finally {
            try {
                // Closing errorStream may itself throw; that is swallowed so that disconnect()
                // still runs.
                connection?.errorStream?.close()
            } catch (ignored : IOException) {
            }
            connection?.disconnect()
        }
    }

    private fun logLine(message: String) {
        // Each message gets a trailing newline; with no listener set the line is discarded.
        listener?.onHttpLog("$message\n")
    }

    interface HttpLogListener {
        fun onHttpLog(message : String)
    }

    /**
     * requestTime:从发起请求到拿到输入流的耗时
     * httpCode:状态码,请求异常时为-1
     */
    internal class HttpResult(private val url: String,val code: Int,val headers: Map<String,List<String>>?,val duration: Int,
                              private val errorMessage: String,private val contentLength: Int) {

        /**
         * Format:
         * method: http
         * url   : http://xxx.xxx.com
         * requestTime  : V
         * httpCode      : V
         * contentLength  : V
         * errorMessage : V
         * headers:
         *   h1: v1
         *   h2: v2
         *   ....
         * EG> Server: Tengine
         */
        fun encode() : String {
            val sb = StringBuilder()
            sb.append("method:\thttp\n")
            sb.append("url:\t$url\n")
            sb.append("requestTime:\t$duration\n")
            sb.append("httpCode:\t$code\n")
            sb.append("contentLength:\t$contentLength\n")
            sb.append("errorMessage:\t$errorMessage\n")
            sb.append("headers:\n")

            headers?.let { headersObject ->
                for ((key, value) in headersObject) {
                    // Only the first value of each header is written. HttpURLConnection reports
                    // the status line under a null key, which is shown as "-", e.g.
                    // "\t-:\tHTTP/1.1 200 OK".
                    if (key.isNullOrEmpty()) {//状态行的首部没有key
                        sb.append("\t-:\t" + value[0] + "\n")
                    } else {
                        sb.append("\t$key:\t" + value[0] + "\n")
                    }
                }
            }
            return sb.toString()
        }
    }
}
