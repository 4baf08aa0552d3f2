/*
 * Routes V3 request encryption and response decryption through SDKNativeMgr, inheriting the rest
 * from BaseNetEncryptServiceV3. isEncryptedRequest decides whether this service applies, using the
 * URL, the configured security level and native availability. Headers for its requests gain an
 * extra marker for native encryption.
 */
package com.lanrato.riversdk.netcrypto

import com.lanrato.riversdk.security.EncryptResult
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.security.NetSecurityHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.nativebridge.SDKNativeMgr
import com.lanrato.riversdk.StringUtils

class NativeNetEncryptServiceV3 : BaseNetEncryptServiceV3() {
    override fun encryptUrl(url: String, httpMethod: String): String? {
        // Returns whatever SDKNativeMgr.generateAesKey produces for the URL; httpMethod is not
        // used.
        return SDKNativeMgr.generateAesKey(url)
    }

    override fun encryptRequest2(
            url: String, host: String, path: String, httpMethod: String, encryptKey: String,
            params: MutableMap<String, String>
    ): EncryptResult? {
        LogHelper.d(
                logTag, "encryptV3 url=$url host=$host path=$path httpMethod=$httpMethod params="
                + params.toString()
        )
        // Only adds a debug log of the request and its params; the work itself is done by the
        // superclass.
        return super.encryptRequest2(url, host, path, httpMethod, encryptKey, params)
    }

    override fun decryptContent(url: String, encryptContent: String): String {
        val context = RiverSDKApplicationProxy.getContext()
        if (null != context) {
            // The value is whatever the native encryptAesKey returns for encryptContent. With no
            // application context, or a null from native, an empty string is returned instead of
            // null.
            val aesKey = SDKNativeMgr.encryptAesKey(context, encryptContent)
            if (null != aesKey) {
                return aesKey
            }
        }
        return ""
    }

    override fun decryptBody(
            url: String, host: String, path: String, httpMethod: String,
            encryptKey: String, body: String
    ): String? {
        LogHelper.d(
                logTag, "decryptV3 url=" + url + " host=" + host + " path=" + path + " httpMethod=" +
                httpMethod + " body=" + body
        )
        // An empty encryptKey, or a body equal to failed in any letter case, is returned unchanged
        // without a native call.
        if (StringUtils.isEmpty(encryptKey)) {
            return body
        }
        if ("failed".equals(body, ignoreCase = true)) {
            return body
        }
        LogHelper.i(
                logTag, "decryptV3 encryptParams:$body"
        )
        val result = SDKNativeMgr.decryptNetData(url, body, encryptKey)
        return result
    }

    override fun isEncryptedRequest(url: String, httpMethod: String): Boolean {
        val context = RiverSDKApplicationProxy.getContext()
        val settings = SDKInformation.getInstance().getRiverSDKSettings(context)
        val securityLevel = settings.securityLevel
        // All three must hold: the URL is marked encrypted, the security level is exactly the
        // string 2, and the native library reports itself available. Otherwise the result is
        // false.
        val result = (NetSecurityHelper.helper.isEncryptedUrl(url, httpMethod)
                && "2" == securityLevel && SDKNativeMgr.isAvailable)
        return result
    }

    override fun encryptEncodedParams(url: String, paramsEncode: String, encryptKey: String): String? {
        return SDKNativeMgr.encryptNetData(url, paramsEncode, encryptKey)
    }

    override fun getEncryptHeaders(url: String, httpMethod: String, encryptAesKey: String): MutableMap<String, String>? {
        val headers = super.getEncryptHeaders(url, httpMethod, encryptAesKey)
        // The !! requires the superclass to return a map. The X-Encrypt-Native header with value 1
        // is added on top of whatever headers it produced.
        headers!![encryptHeader] = "1"
        return headers
    }

    companion object {
        const val logTag = "NativeNetEncryptServiceV3"
        const val encryptHeader = "X-Encrypt-Native"
    }
}
