package com.lanrato.riversdk.response

import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Turns a login callback into the answer of a suspended call: onSuccess resumes with
 * ApiResponse(code, msg, map), onError and onFailure with ApiResponse(code, msg). Only the first
 * answer resumes the call; a later one is logged and dropped (a continuation resumes once).
 */
class LoginResultCallback(private val cont: Continuation<ApiResponse>) : ResultCallback2<Map<String, String>> {

    private val answered = AtomicBoolean(false)

    override fun onSuccess(statusCode: Int, result: Map<String, String>?) {
        val data = result ?: emptyMap()
        resume(ApiResponse(statusCode, data["msg"] ?: "", data))
    }

    override fun onFailure(statusCode: Int, errorMsg: String?) {
        resume(ApiResponse(statusCode, errorMsg ?: ""))
    }

    override fun onError(statusCode: Int, errorMsg: String?) {
        resume(ApiResponse(statusCode, errorMsg ?: ""))
    }

    private fun resume(response: ApiResponse) {
        if (answered.compareAndSet(false, true)) {
            cont.resume(response)
        } else {
            LogHelper.w(TAG, "second answer dropped: $response")
        }
    }

    companion object {
        private const val TAG = "LoginResultCallback"
    }
}
