/*
 * Carries privacy and custom dialog rules from server config into local storage. onServerInfo
 * keeps the parsed config. init later writes its fields through GlobalLoginDao and
 * CustomDialogManager and installs PrivacyBrowserCallback, so init has effect only after
 * onServerInfo has stored something. The callback opens dialog links in an external browser or an
 * in-app page.
 */
package com.lanrato.riversdk.privacy

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.action.ActionBase
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.dialog.CustomDialogManager
import com.lanrato.riversdk.dialog.DialogActionHandler
import com.lanrato.riversdk.globallogin.GlobalLoginDao
import com.lanrato.riversdk.trigger.FinishCallback
import com.lanrato.riversdk.StringUtils
import com.lanrato.riversdk.web2.WebLauncher
import org.json.JSONObject

class PrivacyAction(actionName: String) : ActionBase<Any>(actionName) {

    private val tag = "PrivacyAction"
    private var serverInfo: JSONObject? = null

    override fun getTag(): String {
        return tag
    }

    override fun getStage(): Int {
        return 1
    }

    /**
     * Reports success at once with code 1; the settings are applied in init.
     */
    override fun execute(context: Context, trigger: Trigger, callback: FinishCallback?) {
        callback?.onFinished(1, "success", this, trigger)
    }

    override fun init(context: Context?) {
        serverInfo?.let {
            applyPrivacySettings(context, it)
        }
    }

    override fun onServerInfo(behaviorMode: Int, data: JSONObject?, userData: Any?) {
        // A null payload keeps any config stored earlier.
        if (data == null) {
            return
        }
        serverInfo = getServerConfig("", data)
        LogHelper.i(getTag(), "serverInfo:" + StringUtils.toLogString(serverInfo))
    }

    /**
     * Tells whether onServerInfo has stored a config, which init depends on.
     */
    override fun hasServerInfo(): Boolean {
        return serverInfo != null
    }

    private fun applyPrivacySettings(context: Context?, data: JSONObject?) {
        LogHelper.d(tag, "setSDKInitInfo context=$context data=$data")
        data?.let {
            // Missing keys read as 0 or an empty string, and these are stored like any other
            // value.
            val privacyRule = it.optInt("RULE_STYLE")
            val privacySwitch = it.optInt("PROTOCOL_POPUP_SWITCH")
            val privacyConfig = it.optString("PROTOCOL_POPUP")
            val customDialogRule = it.optInt("CUSTOM_DIALOG")
            LogHelper.d(
                tag,
                "setSDKInitInfo privacyRule=$privacyRule, customDialogRule=$customDialogRule"
            )
            GlobalLoginDao.setPrivacyRule(context, privacyRule)
            GlobalLoginDao.setPrivacySwitch(context, privacySwitch)
            GlobalLoginDao.setPrivacyConfig(context, privacyConfig)
            CustomDialogManager.saveRule(context, customDialogRule)
            CustomDialogManager.getInstance().setActionHandler(PrivacyBrowserCallback())
        }
    }

    class PrivacyBrowserCallback : DialogActionHandler {
        override fun openBrowser(
            activity: Activity,
            url: String,
            needLogin: Boolean,
            appendParams: Boolean,
        ) {
            // With neither flag set the url opens unchanged; with only appendParams it becomes
            // buildPublicUrl(url), and with needLogin it becomes getDirLoginUrl(url) whatever
            // appendParams was.
            var realUrl = url
            // getDirLoginUrl adds the public params itself, so it wraps the url as given.
            if (appendParams) {
                realUrl = WebLauncher.buildPublicUrl(url)
            }
            if (needLogin) {
                realUrl = WebLauncher.getDirLoginUrl(url)
            }
            WebViewUtil.openBrowser(activity, realUrl)
        }

        override fun openWebview(
            activity: Activity,
            url: String,
            needLogin: Boolean,
            appendParams: Boolean,
            configBundle: Bundle,
        ) {
            var realUrl = url
            // As in openBrowser, the login wrapper is given the url as given.
            if (appendParams) {
                realUrl = WebLauncher.buildPublicUrl(url)
            }
            if (needLogin) {
                realUrl = WebLauncher.getDirLoginUrl(url)
            }
            // configBundle is passed through untouched along with the resolved url.
            WebLauncher.openWebPageWithExtras(activity, realUrl, configBundle)
        }
    }
}
