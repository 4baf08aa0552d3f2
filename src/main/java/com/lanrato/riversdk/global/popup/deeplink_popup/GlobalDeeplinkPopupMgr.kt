/*
 * Runs deeplink-triggered popups through a single shared instance with its own SPStorage.
 * Ad-channel conversion results arrive through the ResultCallback2 methods, which keep only the
 * deep_link_data and deep_link_sign values in a shared map guarded by LOCK. getStartParams drains
 * that map and merges it with DeeplinkParamsCollector output, preferring collected deeplink
 * values, and records each reported pair in storage by MD5 so an ad-channel pair is reported once.
 * Popups use GlobalDPPopupWebContentView and a pooled web view whose "sdkCtrl" bridge tags
 * purchases with a deepLinkId. onActivityNewIntent starts a bind flow when deeplink data shows up
 * while the user is in a game server.
 */
package com.lanrato.riversdk.global.popup.deeplink_popup

import android.content.Context
import android.os.Bundle

import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.popup.TriggerPopupInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.lanrato.riversdk.data.RoleData
import com.lanrato.riversdk.deeplink.DeeplinkParamsCollector
import com.lanrato.riversdk.global.popup.GlobalSDKPopupJSMethod
import com.lanrato.riversdk.popupmgr.PopupMgrBase
import com.lanrato.riversdk.SignUtils2
import com.lanrato.riversdk.startbind.StartBindManager
import com.lanrato.riversdk.storage.SPStorage
import com.lanrato.riversdk.StringUtils
import com.lanrato.riversdk.web2.WebLauncher

import org.json.JSONObject

class GlobalDeeplinkPopupMgr private constructor() : PopupMgrBase(), ResultCallback2<Map<String, String>?> {
    companion object {
        private const val TAG = "GlobalDeeplinkPopupMgr"
        private const val SP_STORAGE_NAME = "RIVERSDK_DP_POPUP_SP_STORAGE"

        private const val SOURCE_DEEPLINK = 1
        private const val SOURCE_AD_CHANNEL = 2

        @JvmField
        val INSTANCE: GlobalDeeplinkPopupMgr =
            GlobalDeeplinkPopupMgr().also { it.setStorage(SPStorage(SP_STORAGE_NAME)) }
        private const val DEEP_LINK_DATA_KEY = "deep_link_data"
        private const val DEEP_LINK_SIGN_KEY = "deep_link_sign"
        /**
         * Holds at most the two deep link keys from the latest non-empty onSuccess. onSuccess
         * fills it and getStartParams empties it, both under LOCK.
         */
        private val AD_CHANNEL_PARAMS = HashMap<String, String>(4)
        private val LOCK = Any()
    }

    override fun processPopupData(sdkPopupData: JSONObject) {
        try {
            // If put fails, the failure is only logged and base processing still runs without
            // triggerMode.
            sdkPopupData.put("triggerMode", 1)
        } catch (e: Exception) {
            LogHelper.w(TAG, "Failed to add trigger mode to sdkPopupData: ${e.message}")
        }
        super.processPopupData(sdkPopupData)
    }

    override fun getPopupName(): String {
        return TAG
    }

    override fun getContentViewClassName(): String {
        return GlobalDPPopupWebContentView::class.java.name
    }

    /**
     * Purchases from deeplink popups are tagged with channelSource "deepLinkPopup" and the page's
     * deepLinkId. A purchase with an empty deepLinkId fails validation even if the base checks
     * pass.
     */
    private class GlobalDeepLinkPopupJSMethod(
        triggerPopupInfo: TriggerPopupInfo,
        popupMgr: PopupMgrBase
    ) :
        GlobalSDKPopupJSMethod(triggerPopupInfo, popupMgr) {
        override fun buildPurchaseInfo(params: JSONObject): PurchaseInfo {
            val info = super.buildPurchaseInfo(params)
            info.channelSource = "deepLinkPopup"
            info.deepLinkId = params.optString("deepLinkId")
            return info
        }

        override fun isPurchaseInfoValid(purchaseInfo: PurchaseInfo): Boolean {
            return super.isPurchaseInfoValid(purchaseInfo) && StringUtils.isNotEmpty(purchaseInfo.deepLinkId)
        }
    }

    /**
     * Returns deepLinkData/deepLinkSign for the start request, or a bundle with no keys when
     * nothing is found or the ad-channel pair was already used.
     */
    fun getStartParams(): Bundle {
        val result = Bundle(2)
        val context = RiverSDKApplicationProxy.getContext()

        var selectedSourceData: String?
        var selectedSourceSign: String?
        val dataSource: Int

        var cachedAdData: String?
        var cachedAdSign: String?
        synchronized(LOCK) {
            cachedAdData = AD_CHANNEL_PARAMS[DEEP_LINK_DATA_KEY]
            cachedAdSign = AD_CHANNEL_PARAMS[DEEP_LINK_SIGN_KEY]
            AD_CHANNEL_PARAMS.clear() // 清空 Ad Channel 的公共缓存
        }

        val collectedParamsBundle = DeeplinkParamsCollector.getCurrentParams()
        val collectedDeeplinkDataValue = collectedParamsBundle.getString(DEEP_LINK_DATA_KEY)
        val collectedDeeplinkSignValue = collectedParamsBundle.getString(DEEP_LINK_SIGN_KEY)

        if (collectedDeeplinkDataValue != null || collectedDeeplinkSignValue != null) {
            // The collector cache is cleared as soon as either value is found, so the same
            // deeplink is not picked up again on the next start.
            DeeplinkParamsCollector.clearCache(context)
        }

        // Example: collected data "x" with a null sign selects the deeplink source and reports
        // sign as "". Ad values cached at the same time are dropped, because the map was already
        // cleared.
        if (collectedDeeplinkDataValue != null || collectedDeeplinkSignValue != null) {
            selectedSourceData = collectedDeeplinkDataValue
            selectedSourceSign = collectedDeeplinkSignValue
            dataSource = SOURCE_DEEPLINK
        } else {
            selectedSourceData = cachedAdData
            selectedSourceSign = cachedAdSign
            dataSource = SOURCE_AD_CHANNEL
        }

        // When both selected values are null, the empty result is returned and nothing is written
        // to storage.
        if (selectedSourceData != null || selectedSourceSign != null) {
            result.putString("deepLinkData", selectedSourceData ?: "")
            LogHelper.i(
                TAG,
                "Final value for reporting $DEEP_LINK_DATA_KEY: $selectedSourceData (AdChannel: $cachedAdData, DP Collected: $collectedDeeplinkDataValue)"
            )

            result.putString("deepLinkSign", selectedSourceSign ?: "")
            LogHelper.i(
                TAG,
                "Final value for reporting $DEEP_LINK_SIGN_KEY: $selectedSourceSign (AdChannel: $cachedAdSign, DP Collected: $collectedDeeplinkSignValue)"
            )

            LogHelper.i(TAG, "Final Deeplink Start Params Bundle for reporting: $result")
            // The key hashes data and sign joined together: data "ab" with sign "c" gives
            // md5("abc").
            val md5Key = SignUtils2.md5(
                (selectedSourceData ?: "") + (selectedSourceSign ?: "")
            )
            // Ad channel params may only be reported once
            if (dataSource == SOURCE_AD_CHANNEL) {
                val storage = getStorage()
                if (storage.getBoolean(context, md5Key)) {
                    LogHelper.i(
                        TAG,
                        "AdChannel params already used！sign:$selectedSourceSign data:$selectedSourceData)"
                    )
                    // A new empty Bundle is returned instead of result, so the caller gets no
                    // deeplink keys.
                    return Bundle(0)
                }
            }
            // Pairs from both sources are marked as used, so an ad-channel report equal to an
            // earlier deeplink pair is rejected later.
            val storage = getStorage()
            storage.putBoolean(context, md5Key, true)
        }
        return result
    }

    override fun onError(statusCode: Int, errorMsg: String) {
        LogHelper.e(TAG, "Ad Channel Callback onError. Status: $statusCode, Message: $errorMsg")
    }

    override fun onFailure(statusCode: Int, errorMsg: String) {
        LogHelper.e(TAG, "Ad Channel Callback onFailure. Status: $statusCode, Message: $errorMsg")
    }

    /**
     * A null or empty result leaves any earlier cached pair in place. Keys other than the two deep
     * link keys are only logged.
     */
    override fun onSuccess(statusCode: Int, conversionData: Map<String, String>?) {
        LogHelper.i(TAG, "Ad Channel Callback onSuccess. Status: $statusCode")
        if (conversionData != null && conversionData.isNotEmpty()) {
            synchronized(LOCK) {
                // Clearing first means a conversion that carries only one key does not keep a
                // stale value of the other key.
                AD_CHANNEL_PARAMS.clear()
                for ((key, value) in conversionData) {
                    if (key == DEEP_LINK_DATA_KEY || key == DEEP_LINK_SIGN_KEY) {
                        AD_CHANNEL_PARAMS[key] = value
                        LogHelper.d(
                            TAG,
                            "Ad Channel Specific Param found: $key = $value"
                        )
                    }
                    LogHelper.d(TAG, "Ad Channel Param : $key = $value")
                }
            }
        } else {
            LogHelper.i(TAG, "No conversion data received from ad channel callback or data is empty.")
        }
    }

    /**
     * Only reads the collector and leaves its cache alone, so getStartParams can still report the
     * same values later.
     */
    fun onActivityNewIntent(context: Context) {
        val collectedParamsBundle = DeeplinkParamsCollector.getCurrentParams()
        val cDpData = collectedParamsBundle.getString(DEEP_LINK_DATA_KEY)
        val cDpSign = collectedParamsBundle.getString(DEEP_LINK_SIGN_KEY)
        val isFoundDeeplinkData = cDpData != null || cDpSign != null
        if (isFoundDeeplinkData) {
            val r: Boolean = UserInformation.getInstance().inGameServer()
            LogHelper.i(
                TAG,
                "found deeplink data in onActivityNewIntent！" + "inGameServer: " + r +
                        " collectedDeeplinkDataValue: " + cDpData +
                        " collectedDeeplinkSignValue: " + cDpSign
            )
            if (r) {
                val roleData = RoleData(
                    UserInformation.getInstance().serverId,
                    UserInformation.getInstance().roleId,
                    UserInformation.getInstance().roleName,
                    UserInformation.getInstance().roleLevel
                )
                // The role comes from the current UserInformation values and is built only when
                // inGameServer() is true.
                StartBindManager.trigger(context, 2, roleData, null)
            }
        }
    }

    override fun createWebView(context: Context?, triggerPopupInfo: TriggerPopupInfo): SDKWebView? {
        // Throws if config or popupLink is null. The context falls back to getCurrentContext(),
        // which must also be non-null.
        val link = triggerPopupInfo.config?.popupLink!!
        val url = WebLauncher.getDirLoginUrl(link)
        val ctx: Context = context ?: getCurrentContext()!!
        // The web view comes from the pool keyed by the page URL from tcaActionId. It then loads
        // the login URL derived from popupLink.
        val sdkWebView = WebViewPool.getInstance()
            .acquire<SDKWebView>(ctx, getPageUrlFromPopupLink(triggerPopupInfo.tcaActionId))
        var sdkJSMethod: SDKJSMethod = GlobalDeepLinkPopupJSMethod(triggerPopupInfo, this)
        // The web view is attached to the bridge before the bridge is exposed as "sdkCtrl" and the
        // page starts loading.
        sdkJSMethod.webView = (sdkWebView)
        sdkWebView.addJavascriptInterface(sdkJSMethod, "sdkCtrl")
        sdkWebView.loadUrl(url)
        return sdkWebView
    }
}
