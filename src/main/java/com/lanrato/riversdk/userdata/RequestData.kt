/*
 * Bundles one network request: URL, numeric method code, string parameters, progress-display flag
 * and response callback.
 */
package com.lanrato.riversdk.userdata

import com.lanrato.riversdk.callback.ResponseCallback

data class RequestData(
    val url: String,
    val requestMethod: Int,
    val params: Map<String, String>,
    val isShowProgress: Boolean,
    val callback: ResponseCallback<*>
)
