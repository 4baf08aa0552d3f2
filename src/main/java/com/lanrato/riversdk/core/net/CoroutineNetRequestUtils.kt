/*
 * Turns callback-based requests through NetRequestManager into suspend functions that return the
 * request's result. Each public overload picks GET or POST, a retry count, and whether to pass an
 * Activity with the progress flag set. All of them hand off to sendRequest. sendRequest fills a
 * NetRequestMessage, attaches a ContinuationCallback, enqueues the message and suspends. That
 * callback later resumes the caller with the result cast to the expected type, or throws a
 * CoroutineNetException carrying the error text.
 */
package com.lanrato.riversdk.core.net

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.request.NetRequestManager
import com.lanrato.riversdk.request.NetRequestMessage
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

/**
 * JSONObject协程网络请求封装
 */
class CoroutineNetRequestUtils {
    /**
     * 协程网络请求自定义异常
     */
    open class CoroutineNetException(msg: String) : Exception(msg)

    companion object {
        /**
         * GET without retries. Each overload only fixes the method code (GET 2, POST 4), the retry
         * count and the progress flag before delegating.
         */
        suspend fun getRequestServer(
            url: String,
            params: Map<String, String>
        ): JSONObject {
            return sendRequest(
                null,
                url,
                NetRequestMessage.RequestMethod.GET,
                params,
                false,
                0
            )
        }

        suspend fun postRequestServer(
            url: String,
            params: Map<String, String>
        ): JSONObject {
            // POST with no context, no progress and zero retries, mirroring the two-argument GET.
            return sendRequest(
                null,
                url,
                NetRequestMessage.RequestMethod.POST,
                params,
                false,
                0
            )
        }

        suspend fun getRequestServer(
            url: String,
            params: Map<String, String>,
            maxRetryTimes: Int
        ): JSONObject {
            // Same GET as the two-argument form, but the caller supplies the retry count, which is
            // passed through unchanged.
            return sendRequest(
                null,
                url,
                NetRequestMessage.RequestMethod.GET,
                params,
                false,
                maxRetryTimes
            )
        }

        suspend fun postRequestServer(
            url: String,
            params: Map<String, String>,
            maxRetryTimes: Int
        ): JSONObject {
            // POST counterpart of the GET overload above, with the caller's retry count.
            return sendRequest(
                null,
                url,
                NetRequestMessage.RequestMethod.POST,
                params,
                false,
                maxRetryTimes
            )
        }

        // 显示加载进度
        suspend fun postRequestServer(
            activity: Activity,
            url: String,
            params: Map<String, String>
        ): JSONObject {
            // Only overload that sets a context on the message: the activity is passed as the
            // context with showProgress true, and no retries.
            return sendRequest(
                activity,
                url,
                NetRequestMessage.RequestMethod.POST,
                params,
                true,
                0
            )
        }

        /**
         * T is inferred from the caller, always JSONObject here. Because T is erased, the cast in
         * ContinuationCallback does not check the type, so a result of another type fails with
         * ClassCastException where the caller receives it as JSONObject.
         */
        private suspend fun <T> sendRequest(
            context: Context?,
            url: String,
            requestMethod: Int,
            params: Map<String, String>,
            showProgress: Boolean,
            maxRetryTimes: Int
        ): T {
            // suspendCoroutine keeps the caller suspended until the callback resumes cont, and the
            // continuation may be resumed only once. A second success or error call for the same
            // message would throw IllegalStateException.
            return suspendCoroutine { cont ->
                val manager = NetRequestManager.getInstance();
                val message = NetRequestMessage.obtain<T>();
                message.setContext(context)
                message.setShowProgress(showProgress)
                message.setMaxRetryTimes(maxRetryTimes);
                message.setUrl(url)
                message.setRequestMethod(requestMethod);
                message.setRequestParams(params);
                // The callback is attached before enqueue, so the manager has a completion target
                // as soon as it takes the message.
                message.callback = ContinuationCallback(cont);
                // enqueue returns at once, and the lambda ends without resuming, which is what
                // keeps the coroutine suspended.
                manager.enqueue(message);
            }
        }

        /**
         * Adapts ResponseCallback to a Continuation: success values flow to the suspended caller
         * as the return value, and errors flow to it as a thrown exception.
         */
        class ContinuationCallback<T>(
            private val continuation: Continuation<T>
        ) : ResponseCallback<Any?> {

            override fun callbackSuccess(res: Any?) {
                continuation.resume(res as T)
            }

            override fun callbackError(error: String?) {
                // A null error text becomes an exception with an empty message rather than a null
                // one.
                continuation.resumeWithException(
                    CoroutineNetException(
                        error ?: ""
                    )
                )
            }
        }

    }

}
