package com.lanrato.riversdk.global.webview.model

/** The answer the SDK sends a page: data, "1"/"0" for success, and a message. */
data class JSParams<T>(
    val data: T? = null,
    val isSuccess: String,
    val msg: String?
)
