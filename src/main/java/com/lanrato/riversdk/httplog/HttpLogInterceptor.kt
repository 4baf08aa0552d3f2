/*
 * Logs each OkHttp call as an interceptor: before proceeding it writes the URL and any readable
 * request body, with loginPwd values masked. After the response it writes the URL and the decoded,
 * readable body, and on an exception it writes the error and rethrows. A six-character id made
 * from the URL and start time ties together the request, response and failure lines of one call.
 * Bodies are logged only when they are not multipart or streaming, use identity or gzip encoding
 * and start with printable text. Every message passes through logChunked.
 */
package com.lanrato.riversdk.httplog

import android.text.TextUtils
import android.util.Log
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.SignUtils2
import com.lanrato.riversdk.TimeUtils2
import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset
import java.util.TreeSet
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import okhttp3.Connection
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.promisesBody
import okio.Buffer
import okio.GzipSource

class HttpLogInterceptor : Interceptor {

    /**
     * Longest piece, in characters, that logChunked sends in one log call.
     */
    private val maxChunkLength = 3000
    private val tag = "RiverSDKOkHttp"
    /**
     * Wraps each chunk on both sides so the pieces of a long message can be found and rejoined in
     * the log output.
     */
    private val chunkDelimiter = "#$@#"
    private val charset: Charset = Charset.forName("UTF-8")
    /**
     * addSensitiveHeader replaces this set as a whole copy rather than changing it in place, so a
     * reader on another thread sees either the old or the new complete set.
     */
    @Volatile
    private var sensitiveHeaders: Set<String> = emptySet()

    /**
     * Create request id according to md5(url + start nano time).substring(0,6)
     */
    private fun makeRequestId(request: Request, startNs: Long): String {
        val signUtils = SignUtils2.getMd5(request.url.toString() + startNs.toString())
        return signUtils.substring(0, 6)
    }

    /**
     * Mask password: loginPwd=xxxx& -> loginPwd=&
     */
    private fun maskPassword(bodyString: String): String {
        // Non-greedy up to the next '&' or the end, so a loginPwd that comes last is masked too.
        val pattern = Pattern.compile("loginPwd=(.*?)(\\&|$)")
        val matcher = pattern.matcher(bodyString)
        var body = bodyString
        // Each match removes that value wherever it appears: for a=1&loginPwd=abc&b=2 the group is
        // abc and the result is a=1&loginPwd=&b=2.
        while (matcher.find()) {
            val tempPwd = matcher.group(1)
            if (!TextUtils.isEmpty(tempPwd)) {
                val extractStr = "loginPwd=$tempPwd"
                body = body.replace(extractStr, "loginPwd=", false)
            }
        }
        return body
    }

    fun addSensitiveHeader(name: String) {
        val newSensitiveHeaders: MutableSet<String> = TreeSet(String.CASE_INSENSITIVE_ORDER)
        newSensitiveHeaders.addAll(sensitiveHeaders)
        newSensitiveHeaders.add(name)
        sensitiveHeaders = newSensitiveHeaders
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val startNs = System.nanoTime()
        val requestId = makeRequestId(request, startNs)

        try {
            val requestUrl = request.url.toUrl().toString()

            // Calls to webview_op/pull skip request and response logging, but a failure on them is
            // still logged in the catch below.
            if (!requestUrl.contains("webview_op/pull")) {
               logRequest(request, requestId, chain.connection())
            }

            val response: Response = chain.proceed(request)

            if (!requestUrl.contains("webview_op/pull")) {
                val tookMs: Long = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
                logResponse(response, requestId, tookMs)
            }

            return response
        } catch (e: Exception) {
            // The exception is rethrown unchanged after logging, so callers see the same failure
            // they would see without this interceptor.
            logFailure(request, requestId, chain.connection(), e)

            throw e
        }
    }

    private fun logRequest(request: Request, requestId: String, connection: Connection?) {
        val requestBody = request.body
        val hasRequestBody = requestBody != null

        val logMessage = StringBuilder()
        logMessage.append("RVRequest rid:").append(requestId)
        logMessage.append(" url:").append(request.url.toString())
        logMessage.append(" params:")

        if (hasRequestBody) {
            val headers: Headers = request.headers
            if (!isUnsupportedEncoding(headers)) {
                val contentTypeStr = request.header("Content-Type")!!
                // Multipart bodies return before anything is logged, so such requests produce no
                // request line at all.
                if (contentTypeStr.contains("multipart/form-data")) {
                    return
                }

                val buffer = Buffer()
                requestBody!!.writeTo(buffer)

                var charset = charset
                val contentType = requestBody.contentType()
                val isStreaming = isStreamingType(contentType)
                if (contentType != null) {
                    // charset(default) gives back the default UTF-8 when the Content-Type has no
                    // charset parameter.
                    charset = contentType.charset(charset)!!
                }


                if (isPrintable(buffer) && !isStreaming) {
                    var bodyString = buffer.readString(charset)
                    try {
                        bodyString = maskPassword(bodyString)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    logMessage.append(bodyString)
                }
            }
        }

        logChunked(logMessage.toString())
    }

    private fun logResponse(
        response: Response,
        requestId: String,
        tookMs: Long,
    ): Response {

        // The rebuilt copy shares the same body and is used only for reading here; the original
        // response is what is returned.
        val newResponse = response.newBuilder().build()
        val responseBody = newResponse.body
        val contentLength = responseBody!!.contentLength()

        val logMessage= StringBuilder()

        logMessage.append("RVResponseOK rid:").append(requestId)
        logMessage.append(" url:").append(newResponse.request.url.toString())
        logMessage.append(" params:")

        // Bodies that promise no content, are streaming or multipart, or use an encoding other
        // than identity or gzip leave only the rid and url part of the line.
        if (!newResponse.promisesBody()) {
        } else if (isStreamingType(responseBody.contentType())) {
        } else if (isUnsupportedEncoding(newResponse.headers)) {

        } else {
           val headers = newResponse.headers

            val source = responseBody.source()
            // Requesting Long.MAX_VALUE pulls the whole body into the source's buffer without
            // consuming it, so the caller can still read the full body.
            source.request(Long.MAX_VALUE) // Buffer the entire body.

            var buffer = source.buffer()

            if ("gzip".equals(headers.get("Content-Encoding"), ignoreCase = true)) {
                val gzippedLength = buffer.size
                var gzippedResponseBody: GzipSource? = null
                try {
                    // Decompresses a clone into a fresh buffer, leaving the buffered compressed
                    // bytes in place for the caller.
                    gzippedResponseBody = GzipSource(buffer.clone())
                    buffer = Buffer()
                    buffer.writeAll(gzippedResponseBody)
                } finally {
                    if (gzippedResponseBody != null) {
                        gzippedResponseBody.close()
                    }
                }
            }

            var charset = charset
            val contentType = responseBody.contentType()
            val isStreaming = isStreamingType(contentType)
            if (contentType != null) {
                charset = contentType.charset(charset)!!
            }

            // A contentLength of -1 (unknown) still passes; only a declared empty body is skipped.
            if (isPrintable(buffer) && !isStreaming && contentLength != 0L) {
                val bodyJson = buffer.clone().readString(charset)
                logMessage.append(bodyJson)
            }
        }

        logChunked(logMessage.toString())

        return response
    }

    private fun logFailure(
        request: Request,
        rid: String,
        connection: Connection?,
        e: Exception,
    ) {
        val logMessage = StringBuilder()
        logMessage.append("RVResponseFailed rid:").append(rid)
        logMessage.append(" url:").append(request.url.toString())
        logMessage.append(" msg:").append(e.toString())
        logChunked(logMessage.toString())
    }


    /**
     * 定义如何区分字节数组内容是否是可打印字符，还是二进制
     *
     */
    fun isPrintable(buffer: Buffer): Boolean {
        return try {
            val prefix = Buffer()
            // Examines at most the first 64 bytes and, below, at most 16 code points, so a large
            // body is judged by its start.
            val byteCount:Long = if (buffer.size < 64) buffer.size else 64
            buffer.copyTo(prefix, 0, byteCount)
            for (i in 0..15) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                // Control characters such as NUL fail the check, while tab, newline and carriage
                // return pass because they count as whitespace.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            true
        } catch (e: EOFException) {
            false
        }
    }

    fun isStreamingType(contentType: MediaType?): Boolean {
        var bool = false
        if (contentType != null) {
            val typeString = contentType.toString()
            // Substring matching treats types such as application/octet-stream or
            // text/event-stream, as well as multipart/form-data, as not loggable.
            if (typeString.contains("stream") || typeString.contains("multipart/form-data")) {
                bool = true
            }
        }
        return bool
    }


    private fun isUnsupportedEncoding(headers: Headers): Boolean {
        val contentEncoding = headers["Content-Encoding"]
        // A missing header, identity or gzip counts as supported; any other value, for example br,
        // makes the caller skip the body.
        return (contentEncoding != null
                && !contentEncoding.equals("identity", ignoreCase = true)
                && !contentEncoding.equals("gzip", ignoreCase = true))
    }

    /**
     * 分段打印日志
     *
     */
    private fun logChunked(msg: String) {
        val msgLength = msg.length
        // For a 7000-character message pageCount is 2 and totalCount is 3. The loop sends pieces
        // 0-3000 and 3000-6000 as 1-3 and 2-3, and the block after it sends 6000-7000 as 3-3.
        // Exactly 3000 characters gives pageCount 1 and a single wrapped piece.
        val pageCount = msgLength / maxChunkLength
        // Messages under 3000 characters are logged as they are, without delimiters or numbering.
        if (pageCount <= 0) {
            LogHelper.net(Log.VERBOSE, tag, msg)
        } else {
            var beginIndex = 0
            var endIndex = maxChunkLength
            var totalCount = pageCount
            if (msgLength % maxChunkLength != 0) {
                totalCount += 1
            }
            // This six-character tag, taken from a digest of the message and the current time,
            // marks every piece of one message.
            val md5String = SignUtils2.getMd5(msg + TimeUtils2.getSystemTimeMillis())
            val shortRid = md5String.substring(0, 6)
            var i = 0
            while (i < pageCount) {
                // Each piece is written as delimiter-text-index-total-tag-delimiter, with indexes
                // starting at 1.
                LogHelper.net(Log.VERBOSE,tag,chunkDelimiter +  "-" + msg.substring(beginIndex, endIndex) + "-" + (i + 1) + "-" +   totalCount + "-" +  shortRid +  "-" + chunkDelimiter)
                beginIndex = endIndex
                endIndex += maxChunkLength
                ++i
            }
            if (beginIndex < msgLength) {
                LogHelper.net(Log.VERBOSE,tag,chunkDelimiter +  "-" + msg.substring(beginIndex, msgLength) + "-" + (pageCount + 1) + "-" +   totalCount + "-" +  shortRid +  "-" + chunkDelimiter)
            }
        }
    }
}
