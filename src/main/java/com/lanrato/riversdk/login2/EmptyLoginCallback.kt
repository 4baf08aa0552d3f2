/*
 * Callback that ignores success, error and failure alike, for callers that must pass a
 * ResultCallback2 but discard its outcome.
 */
package com.lanrato.riversdk.login2

import com.lanrato.riversdk.callback.ResultCallback2

internal class EmptyLoginCallback : ResultCallback2<Map<String, String>> {
    override fun onSuccess(statusCode: Int, params: Map<String, String>) {}
    override fun onError(statusCode: Int, msg: String) {}
    override fun onFailure(statusCode: Int, errorMsg: String) {}
}
