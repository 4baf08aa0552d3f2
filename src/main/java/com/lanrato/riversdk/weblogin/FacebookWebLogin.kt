/*
 * Runs a Facebook login or account bind in a web view and turns the deep link it returns into a
 * JSONObject for the caller. loginWeb or bindWeb stores a callback and starts a ProxyActivity
 * whose FbActivityPresenter opens the built URL. When an intent arrives whose host is riversdk_fb,
 * or back is pressed, the presenter posts its bundle on the EventBus. The listener registered in
 * init reads the request code from that bundle to pick the login or bind callback, decodes the
 * deep link and passes it on. Each flow keeps only its latest callback, so a second login replaces
 * the first.
 */
package com.lanrato.riversdk.weblogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.activity.ProxyActivity
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.deeplink2.DeepLinkHandler
import com.lanrato.riversdk.eventbus.EventBus
import com.lanrato.riversdk.eventbus.EventListener2
import com.lanrato.riversdk.StringUtils
import com.lanrato.riversdk.event.EventMessage
import org.json.JSONException
import org.json.JSONObject

class FacebookWebLogin : DeepLinkHandler() {
    /**
     * Replaced on each loginWeb call and invoked from the EventBus listener with decodeDataParam's
     * result for the returned deep link.
     */
    private var loginCallback: ((String) -> Unit)? = null
    private var bindCallback: ((String) -> Unit)? = null

    init {
        // Routes each RETURN_EVENT_KEY event by the request code the presenter carried back in the
        // bundle; codes other than login and bind are ignored.
        EventBus.register(object : EventListener2<Bundle>(eventType = RETURN_EVENT_KEY) {
            override fun onReceive(result: Bundle) {
                when (result.getInt(REQUEST_CODE_KEY)) {
                    REQUEST_CODE_LOGIN -> {
                        loginCallback?.invoke(decodeDataParam(result.getString(DEEP_LINK_KEY, "")))
                    }
                    REQUEST_CODE_BIND -> {
                        bindCallback?.invoke(decodeDataParam(result.getString(DEEP_LINK_KEY, "")))
                    }
                }
            }
        })
    }

    override fun loginWeb(activity: Activity, deepLink: String, url: String, urlParams: Bundle, callbackSuccessAction: (result: JSONObject) -> Unit) {
        loginCallback = {
            try {
                LogHelper.i("FBWebLoginImpl", "FBWebLoginImpl webLogin it=$it")
                // An empty decoded value is reported through the success callback as an error JSON
                // with code 0, not thrown.
                if (StringUtils.isEmpty(it)) {
                    //未获取不到授权码的场景，全部视为登录失败
                    callbackSuccessAction(buildErrorJson(0, ResourceUtils.getString(activity, "r1_sdk_login_failed")))
                } else {
                    callbackSuccessAction(JSONObject(it))
                    // The calling activity is closed only when it is a WebViewActivity and the
                    // result parsed.
                    if (activity is WebViewActivity) activity.finish()
                }
            } catch (e: JSONException) {
                LogHelper.e( "FBWebLoginImpl webLogin JSONException=$e")
                callbackSuccessAction(buildErrorJson(0, ResourceUtils.getString(activity, "r1_sdk_login_failed") + ":'$e'"))
            }
        }

        // The bundle carries the full web URL and the request code. The presenter reuses this same
        // bundle for its reply, so the code comes back to the init listener.
        ProxyActivity.startActivity(activity, FbActivityPresenter::class.java.name,
                Bundle(2).apply {
                    putString(WEB_LOGIN_URL_KEY, buildWebUrl(url, deepLink, urlParams))
                    putInt(REQUEST_CODE_KEY, REQUEST_CODE_LOGIN)
                })
    }

    override fun bindWeb(activity: Activity, deepLink: String, url: String, urlParams: Bundle, callbackSuccessAction: (JSONObject) -> Unit) {
        bindCallback = {
            try {
                LogHelper.i("FBWebLoginImpl", "FBWebLoginImpl webBind it=$it")
                if (StringUtils.isEmpty(it)) {
                    //未获取不到授权码的场景，全部视为绑定失败
                    callbackSuccessAction(buildErrorJson(0, ResourceUtils.getString(activity, "r1_sdk_bind_failed")))
                } else {
                    // Unlike login, bind leaves the calling activity open after a successful
                    // parse.
                    callbackSuccessAction(JSONObject(it))
                }
            } catch (e: JSONException) {
                LogHelper.e("FBWebLoginImpl webBind JSONException=$e")
                callbackSuccessAction(buildErrorJson(0, ResourceUtils.getString(activity, "r1_sdk_bind_failed") + ":'$e'"))
            }
        }
        ProxyActivity.startActivity(activity, FbActivityPresenter::class.java.name,
            Bundle(2).apply {
                putString(WEB_LOGIN_URL_KEY, buildWebUrl(url, deepLink, urlParams))
                putInt(REQUEST_CODE_KEY, REQUEST_CODE_BIND)
            })
    }

    override fun buildUrl(deepLink: String) = "$deepLink://$FB_SCHEME_HOST"

    /**
     * Keeps the launch bundle for its lifetime and writes the result into it before posting, so
     * the request code travels back unchanged.
     */
    private class FbActivityPresenter(private val webBundle: Bundle) : ProxyActivity.Presenter(webBundle) {
        override fun onCreate(activity: Activity) {
            LogHelper.d(TAG, "onCreate activity=$activity")
            WebViewUtil.openUrl(activity, webBundle.getString(WEB_LOGIN_URL_KEY))
        }

        override fun onNewIntent(activity: Activity, intent: Intent?) {
            LogHelper.d(TAG, "onNewIntent activity=$activity intent=$intent")
            super.onNewIntent(activity, intent)
            // Intents with another host or no data are ignored and the activity stays open. A
            // matching one closes the activity and posts the whole deep link string.
            intent?.data?.run {
                if (host == FB_SCHEME_HOST) {
                    activity.finish()
                    webBundle.putString(DEEP_LINK_KEY, this.toString())
                    EventBus.post(EventMessage(RETURN_EVENT_KEY, webBundle))
                }
            }
        }

        override fun onBackPressed(activity: Activity) {
            LogHelper.d(TAG, "onBackPressed activity=$activity")
            super.onBackPressed(activity)
            // Back posts an empty deep link, so the waiting callback still runs instead of being
            // left pending.
            webBundle.putString(DEEP_LINK_KEY, "")
            EventBus.post(EventMessage(RETURN_EVENT_KEY, webBundle))
        }

        companion object {
            private const val TAG = "FBWebLoginImpl\$FBActivityPresenter"
        }
    }

    /**
     * RETURN_EVENT_KEY is the EventBus event type shared by the presenter and the init listener.
     * REQUEST_CODE_LOGIN and REQUEST_CODE_BIND select which stored callback receives the result.
     */
    companion object {
        const val FB_SCHEME_HOST = "riversdk_fb"
        const val WEB_LOGIN_URL_KEY = "KEY_WEB_LOGIN_URL"
        const val RETURN_EVENT_KEY = "WEB_SERVER_RETURN_CALLBACK_EVENT_MSG"
        const val DEEP_LINK_KEY = "KEY_FB_WEB_DEEP_LINK"
        const val REQUEST_CODE_KEY = "KEY_WEB_REQUEST_CODE"
        const val REQUEST_CODE_LOGIN = 1
        const val REQUEST_CODE_BIND = 2
    }
}
