package com.lanrato.riversdk.deeplink2

import android.app.Activity
import android.os.Bundle
import org.json.JSONObject

/**
 * Implementations resolve the real URL for a deep link and open web bind or login. The success
 * callbacks default to no-ops, so callers may omit them.
 */
interface DeepLinkListener {

    /**
     * 获取深层链接真实URL
     *
     * @param deepLink 深层链接
     */
    fun buildUrl(deepLink: String): String

    /**
     * 绑定Web
     * @param activity Activity
     * @param deepLink 深层链接
     * @param url 绑定链接
     * @param urlParams 附加链接参数
     * @param callbackSuccessAction 成功回调
     */
    fun bindWeb(
        activity: Activity,
        deepLink: String,
        url: String,
        urlParams: Bundle,
        callbackSuccessAction: (result: JSONObject) -> Unit = {}
    )

    /**
     * 登录Web
     * @param activity Activity
     * @param deepLink 深层链接
     * @param url 登录链接
     * @param urlParams 附加链接参数
     * @param callbackSuccessAction 成功回调
     * */
    fun loginWeb(
        activity: Activity,
        deepLink: String,
        url: String,
        urlParams: Bundle,
        callbackSuccessAction: (result: JSONObject) -> Unit = {}
    )

}
