/*
 * Runs Twitter web login and bind through a web page opened for a result, then turns the returned
 * string into a JSON result. loginWeb and bindWeb each store a callback and open the page with
 * their own request code. When the page returns, onActivityResult picks the stored callback by
 * that code and passes it the decoded deep-link extra. Only one login callback and one bind
 * callback are held at a time, so a new call replaces the earlier one.
 */
package com.lanrato.riversdk.twitterweb

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.deeplink2.DeepLinkHandler
import com.lanrato.riversdk.global.login.thirdplat.twitter.weblogin.TWWebContentView
import com.lanrato.riversdk.web2.WebLauncher
import com.lanrato.riversdk.StringUtils
import org.json.JSONException
import org.json.JSONObject

class TwitterLoginHandler : DeepLinkHandler() {

    /**
     * loginWeb and bindWeb set these and nothing clears them, so they stay in place after running.
     */
    private var loginCallback : ((String)->Unit)? = null
    private var bindCallback : ((String)->Unit)? = null

    override fun buildUrl(deepLink: String): String {
        return "${deepLink}://$HOST"
    }

    override fun loginWeb(activity: Activity, deepLink: String, url: String, urlParams: Bundle, callbackSuccessAction: (JSONObject) -> Unit) {
        // callbackSuccessAction also receives failures. An empty string, or text that is not valid
        // JSON, becomes an error object with code 0 and the login-failed message, and in the
        // second case the parse error is appended.
        loginCallback = { it : String ->
            try {
                LogHelper.i("TwitterLoginImpl", "TwitterWebLoginImpl webLogin it=$it")
                if (StringUtils.isEmptyText(it)) {
                    callbackSuccessAction(buildErrorJson(0, ResourceUtils.getString(activity, "r1_sdk_login_failed")))
                } else {
                    callbackSuccessAction(JSONObject(it))
                    (activity as? WebViewActivity)?.finish()
                }
            } catch (e: JSONException) {
                LogHelper.e("TwitterWebLoginImpl webLogin JSONException=$e")
                callbackSuccessAction(buildErrorJson(0, ResourceUtils.getString(activity, "r1_sdk_login_failed") + ":'$e'"))
            }
        }

        //14138为登录请求码
        launchWebView(activity,url,urlParams,deepLink, 14138)
    }

    override fun bindWeb(activity: Activity, deepLink: String, url: String, urlParams: Bundle, callbackSuccessAction: (JSONObject) -> Unit) {
        bindCallback = { it : String ->
            try {
                LogHelper.i("TwitterLoginImpl", "TwitterWebLoginImpl webBind it=$it")
                if (StringUtils.isEmptyText(it)) {
                    callbackSuccessAction(buildErrorJson(0, ResourceUtils.getString(activity, "r1_sdk_bind_failed")))
                } else {
                    callbackSuccessAction(JSONObject(it))
                }
            } catch (e: JSONException) {
                LogHelper.e("TwitterWebLoginImpl webBind JSONException=$e")
                callbackSuccessAction(buildErrorJson(0, ResourceUtils.getString(activity, "r1_sdk_bind_failed") + ":'$e'"))
            }
        }

        //14139为绑定请求码
        launchWebView( activity, url, urlParams, deepLink, 14139)
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes are ignored, and resultCode plays no part in the outcome. A missing
        // extra reaches decodeDataParam as an empty string.
        when(requestCode) {
            14138 -> {
                loginCallback?.invoke(decodeDataParam(data?.getStringExtra(TW_WEB_DEEP_LINK_KEY) ?: ""))
            }

            14139 -> {
                bindCallback?.invoke(decodeDataParam(data?.getStringExtra(TW_WEB_DEEP_LINK_KEY) ?: ""))
            }
        }
    }

    private fun launchWebView( activity: Activity, url: String, urlParams: Bundle, deepLink: String, requestCode: Int) {
         // The page shows TWWebContentView and gets the game's deep-link URL from buildUrl under
         // GAME_DEEP_LINK_KEY. The requestCode comes back in onActivityResult, where it selects
         // login or bind.
         WebLauncher.openWebPageForResultWithPath(
            activity,
            buildWebUrl(url, deepLink, urlParams),
            TWWebContentView::class.java.name,
            Bundle(1).apply {
                putString(GAME_DEEP_LINK_KEY, buildUrl(deepLink))
            }, requestCode
        )
    }
    companion object {
        //Twitter Web方式回调到Activity的Key值
        const val TW_WEB_DEEP_LINK_KEY = "KEY_TW_WEB_DEEP_LINK"

        //表明游戏DeepLink的key值
        const val GAME_DEEP_LINK_KEY = "KEY_GAME_DEEP_LINK"

        private const val HOST = "riversdk_twitter"
    }
}
