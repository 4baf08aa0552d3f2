/*
 * Turns the callback-based NetRequestManager into a suspend call. sendRequest suspends inside
 * suspendCoroutine, fills a NetRequestMessage and enqueues it. The reply goes first to
 * RequestCallback, which either hands error_code -900245 to CaptchaManager or passes the
 * JSONObject on. ContinuationCallback then resumes the coroutine with that object, or throws
 * CoroutineNetException on error. In the CaptchaManager case nothing here resumes the coroutine;
 * it stays suspended unless the saved callback is invoked later.
 */
package com.lanrato.riversdk.server2

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.captcha.CaptchaManager
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.request.NetRequestManager
import com.lanrato.riversdk.request.NetRequestMessage
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

class ServerRequest {
    companion object RequestCompanion {
        /**
         * Returns the reply cast to JSONObject; request errors surface as a thrown
         * CoroutineNetException.
         */
        suspend fun postRequestServer(
            activity: Activity?,
            url: String?,
            params: Map<String?, String?>?
        ): JSONObject {
            // 请求方式 4，显示加载进度，不重试
            return sendRequest(activity, url, 4, params, true, 0) as JSONObject
        }

        private suspend fun sendRequest(
            ctx: Context?,
            requestUrl: String?,
            method: Int,
            params: Map<String?, String?>?,
            displayProgress: Boolean,
            maxRetryTimes: Int
        ): Any? = suspendCoroutine {
            val requestManager = NetRequestManager.getInstance()
            val requestMessage: NetRequestMessage<Any> = NetRequestMessage.obtain()
            requestMessage.context = ctx
            requestMessage.setShowProgress(displayProgress)
            requestMessage.maxRetryTimes = maxRetryTimes
            requestMessage.url = requestUrl
            requestMessage.requestMethod = method
            requestMessage.requestParams = params

            // A continuation may be resumed only once, and each reply path below calls exactly one
            // of its two methods.
            val callback = ContinuationCallback(it)
            // Wrapping lets the error code be inspected before the coroutine resumes.
            requestMessage.callback = RequestCallback(ctx, requestMessage, callback)

            requestManager.enqueue(requestMessage as NetRequestMessage<JSONObject?>?)
        }
    }

    class ContinuationCallback(private val continuation: Continuation<Any?>) :
        ResponseCallback<Any> {
        override fun callbackError(error: String) {
            continuation.resumeWithException(CoroutineNetRequestUtils.CoroutineNetException(error))
        }

        override fun callbackSuccess(res: Any) {
            continuation.resume(res)
        }
    }

    class RequestCallback(
        private val context: Context?,
        private val netRequestMessage: NetRequestMessage<*>,
        private val realCallback: ResponseCallback<Any>
    ) : ResponseCallback<JSONObject> {
        override fun callbackError(error: String?) {
            realCallback.callbackError(error)
        }

        override fun callbackSuccess(paramObject: JSONObject) {
            // optInt returns 0 when error_code is absent, so such replies resume normally.
            val errorCode = paramObject.optInt("error_code")
            // 该错误码交由重新登录流程处理
            if (errorCode == -900245) {
                // Passing realCallback with the saved request lets a later completion resume this
                // same coroutine; context must be an Activity or null for this cast.
                CaptchaManager.savePendingRequest(context as Activity?, netRequestMessage, realCallback)
            } else {
                realCallback.callbackSuccess(paramObject)
            }
        }
    }
}
