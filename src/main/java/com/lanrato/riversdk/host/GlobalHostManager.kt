/*
 * Provides the HostConfig settings used to pick API hosts. It supplies fixed domain names, seed
 * host lists and a two-way mapping between function numbers and subdomain labels. It also decides
 * which function/path pairs go to the brand host. requestHosts fetches a fresh host list with a
 * signed POST, and passes only the inner "data" object on to the caller when "result" is 1.
 */
package com.lanrato.riversdk.host

import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.hostdr.HostConfig
import com.lanrato.riversdk.request.NetRequestManager
import com.lanrato.riversdk.request.NetRequestMessage
import com.lanrato.riversdk.SignUtils2
import com.lanrato.riversdk.TimeUtils2
import com.lanrato.riversdk.domain.DomainUrls
import org.json.JSONObject

class GlobalHostManager : HostConfig {

    private val tag = "GlobalHostManager"

    /**
     * Paths whose requests are sent to the brand host instead of an API host.
     */
    private val brandPaths = HashSet<String>().apply {
        add("center/servicePrivicy/service")
        add("center/servicePrivicy/privicy")
        add("login/dirLogin")
        add("center/user_info/completion_url")
        add("web_facebook/sdk_login")
        add("web_facebook/sdk_bind")
        add("web_twitter/sdk_bind")
        add("web_twitter/sdk_login")
    }

    /**
     * Null or empty paths never match. An exact hit is checked first, then any suffix match, so
     * "/v2/login/dirLogin" matches "login/dirLogin".
     */
    private fun matchesBrandPath(path: String?): Boolean {
        if (path.isNullOrEmpty()) {
            return false
        }
        if (brandPaths.contains(path)) {
            return true
        }
        return brandPaths.any { path.endsWith(it) }
    }

    override fun getDefaultSld(): String = "sampleportal"

    override fun getBrandTld(): String = "com"

    override fun getDefaultHost(): String = "api-primary.example"

    /**
     * Both lists resolve functions 1, 7 and 5 to "gpassport", "geventsapi" and "gstore", in that
     * order.
     */
    override fun getApiSlds(): List<String> = listOf(
            getDomainLabel(1),
            getDomainLabel(7),
            getDomainLabel(5),
        )

    override fun getBackupSlds(): List<String> = listOf(
            getDomainLabel(1),
            getDomainLabel(7),
            getDomainLabel(5),
        )

    override fun getUpgradeParams(): String = "YOUR_HOST_UPGRADE_KEY"

    override fun loadHostLists(apiHostInfos: MutableMap<String, HostInfo>, staticHosts: MutableSet<String>) {
        // Each map key is the same host string stored in its HostInfo.
        apiHostInfos["api-primary.example"] = HostInfo(9, "api-primary.example")
        apiHostInfos["api-backup.example"] = HostInfo(6, "api-backup.example")
        staticHosts.add("static-a.example")
        staticHosts.add("static-b.example")
        staticHosts.add("static-c.example")
    }

    /**
     * This is the reverse of getDomainLabel, so keep the two in step.
     */
    override fun getFunctionIndex(domain: String?): Int {
        // Null or unknown labels give -1; 6, 9 and 10 have no label here.
        return when (domain) {
            "gpassport" -> 1
            "gsupport" -> 2
            "gabres" -> 3
            "gfbapps" -> 4
            "gstore" -> 5
            "geventsapi" -> 7
            "gcollectdata" -> 8
            "gcollect" -> 11
            "metadata" -> 12
            else -> -1
        }
    }

    /**
     * Function 3 ("gabres") always uses the brand host, whatever the path.
     */
    override fun usesBrandHost(domainFunction: Int, path: String?): Boolean =
        domainFunction == 3 || matchesBrandPath(path)

    /**
     * Numbers without a label give an empty string.
     */
    override fun getDomainLabel(function: Int): String = when (function) {
        1 -> "gpassport"
        2 -> "gsupport"
        4 -> "gfbapps"
        5 -> "gstore"
        7 -> "geventsapi"
        8 -> "gcollectdata"
        11 -> "gcollect"
        3 -> "gabres"
        12 -> "metadata"
        else -> ""
    }

    override fun requestHosts(sld: String?, callback: ResponseCallback<JSONObject?>) {
        // The value named packageName is read from serverUrl, and androidId from deviceModel.
        val packageName: String = SDKInformation.getInstance().serverUrl
        val deviceHash: String = SDKInformation.getInstance().deviceHash
        val timeStamp: String = TimeUtils2.getTimeStamp()
        val androidId: String = SDKInformation.getInstance().deviceModel
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        // androidId goes into the signature but not into the bundle, so the server must get it
        // from elsewhere to verify the sign.
        val sign = SignUtils2.sign(packageName + androidId + gameId + timeStamp + deviceHash + SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY"));

        val bundle = Bundle(8)
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("gameId", gameId)
        bundle.putString("packageName", packageName)
        // The deviceHash is sent under the key "packageVersion".
        bundle.putString("packageVersion", deviceHash)
        bundle.putString("sign", sign)

        val requestEntity = RequestEntity.obtain(bundle)
        val netRequestManager = NetRequestManager.getInstance()
        val netRequestMessage = NetRequestMessage.obtain<JSONObject>()
        // One retry only, after which the caller's callbackError receives the transport error.
        netRequestMessage.setMaxRetryTimes(1)
        netRequestMessage.setUrl(DomainUrls.hostUpgradeUrl)
        netRequestMessage.setRequestEntity(requestEntity)
        netRequestMessage.setRequestMethod(NetRequestMessage.RequestMethod.POST)
        netRequestMessage.callback =
            object : ResponseCallback<JSONObject?> {
                override fun callbackError(error: String) {
                    callback.callbackError(error)
                }

                override fun callbackSuccess(data: JSONObject?) {
                    // A null body gives null == 1, which is false, so it takes the failure path.
                    // There the message falls back to "hostUpgrade failed", because optString only
                    // returns null when data is null.
                    val isSuccess = data?.optInt("result") == 1
                    if (isSuccess) {
                        // May be null when the response has no "data" object, and the caller still
                        // gets callbackSuccess.
                        val hostJSONObject = data?.optJSONObject("data")
                        LogHelper.i(tag, "hostUpgrade callbackSuccess data:$hostJSONObject")
                        callback.callbackSuccess(hostJSONObject)
                    } else {
                        // On failure a warning is logged and the caller's callback receives the
                        // error.
                        LogHelper.w(tag, "hostUpgrade callbackFailed msg:${data?.optString("msg")}")
                        callback.callbackError(data?.optString("msg") ?: "hostUpgrade failed")
                    }
                }
            }
        netRequestManager.enqueue(netRequestMessage)
    }
}
