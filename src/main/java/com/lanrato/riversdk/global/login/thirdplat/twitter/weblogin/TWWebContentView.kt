package com.lanrato.riversdk.global.login.thirdplat.twitter.weblogin

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.global.webview.GlobalWebViewClient
import com.lanrato.riversdk.global.webview.view.GlobalWebContentView
import com.lanrato.riversdk.twitterweb.TwitterLoginHandler

/**
 * The Twitter web login page. When the page sends the browser to the game's deep link
 * (KEY_GAME_DEEP_LINK, "<scheme>://riversdk_twitter?data=..."), the activity ends with that link
 * as the result extra KEY_TW_WEB_DEEP_LINK, which TwitterLoginHandler decodes.
 */
@SuppressLint("ViewConstructor")
class TWWebContentView(activity: Activity, dataBundle: DataBundle) : GlobalWebContentView(activity, dataBundle) {

    private val gameDeepLink: String = dataBundle.getStringData(TwitterLoginHandler.GAME_DEEP_LINK_KEY, "") ?: ""

    override fun initWebView() {
        super.initWebView()
        val client = object : GlobalWebViewClient(mActivity) {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url?.toString()
                if (url != null && returnIfDeepLink(url)) {
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
        sdkWebView.setWebViewClient(client)
        client.setSDKWebView(sdkWebView)
    }

    /** Ends the page with the deep link as its result when the url is the game's deep link. */
    fun returnIfDeepLink(url: String): Boolean {
        if (gameDeepLink.isEmpty() || !url.startsWith(gameDeepLink)) {
            return false
        }
        LogHelper.d(TAG, "twitter web login returned")
        mActivity.setResult(Activity.RESULT_OK, Intent().putExtra(TwitterLoginHandler.TW_WEB_DEEP_LINK_KEY, url))
        mActivity.finish()
        return true
    }

    companion object {
        private const val TAG = "TWWebContentView"
    }
}
