package com.lanrato.riversdk.netcrypto

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.encrypt.utils.NetEncryptUtils
import com.lanrato.riversdk.security.EncryptResult
import com.lanrato.riversdk.security.NetSecurityHelper
import org.json.JSONObject
import java.security.SecureRandom

/**
 * V3 request encryption in Java, for the secure APIs (NetSecurityHelper) when the cloud setting
 * securityLevel is "1" (the native variant takes "2"). Each request gets a fresh 16-character AES
 * key; the form becomes params = base64(AES-CBC(JSON of the fields, key, IV)) and
 * apiSecretVersion = 3.0, the header X-Encrypt-Key carries the key sign (see NetSecurityHelper),
 * and the answer body is base64(AES-CBC(text, the same key, IV)); an answer that does not
 * decrypt is passed on as it came.
 */
open class BaseNetEncryptServiceV3 : NetEncryptServiceAdapter() {

    override fun isEncryptedRequest(url: String, httpMethod: String): Boolean {
        val settings = SDKInformation.getInstance().getRiverSDKSettings(RiverSDKApplicationProxy.getContext())
        return NetSecurityHelper.helper.isEncryptedUrl(url, httpMethod) && "1" == settings.securityLevel
    }

    /** A fresh AES key for one request. */
    override fun encryptUrl(url: String, httpMethod: String): String? {
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        val random = SecureRandom()
        return (1..16).map { chars[random.nextInt(chars.length)] }.joinToString("")
    }

    override fun encryptRequest2(
        url: String, host: String, path: String, httpMethod: String, encryptKey: String,
        params: MutableMap<String, String>
    ): EncryptResult? {
        val json = JSONObject()
        for ((key, value) in params) {
            json.put(key, value)
        }
        val encrypted = encryptEncodedParams(url, json.toString(), encryptKey)
            ?: return EncryptResult.notEncrypted(params)
        val sent = HashMap<String, String>()
        sent["params"] = encrypted
        sent["apiSecretVersion"] = "3.0"
        return EncryptResult(true, sent, getEncryptHeaders(url, httpMethod, decryptContent(url, encryptKey)))
    }

    /** The form text encrypted with the request's key, or null when that fails. */
    open fun encryptEncodedParams(url: String, paramsEncode: String, encryptKey: String): String? {
        return try {
            String(NetEncryptUtils.base64Encode(NetEncryptUtils.encryptAES(paramsEncode.toByteArray(), encryptKey, IV)))
        } catch (e: Exception) {
            LogHelper.e(TAG, "encrypt $url failed: $e")
            null
        }
    }

    /** The request's key as it travels in the header. */
    open fun decryptContent(url: String, encryptContent: String): String {
        return NetSecurityHelper.signKey(encryptContent)
    }

    override fun getEncryptHeaders(url: String, httpMethod: String, encryptAesKey: String): MutableMap<String, String>? {
        val headers = HashMap<String, String>()
        headers[KEY_HEADER] = encryptAesKey
        return headers
    }

    override fun decryptBody(url: String, host: String, path: String, httpMethod: String, encryptKey: String, body: String): String? {
        if (encryptKey.isEmpty() || body.isEmpty()) {
            return body
        }
        return try {
            String(NetEncryptUtils.decryptAES(NetEncryptUtils.base64Decode(body.toByteArray()), encryptKey, IV))
        } catch (e: Exception) {
            LogHelper.w(TAG, "answer of $url is not encrypted: $e")
            body
        }
    }

    /** The key sign of the request's key, for pairing the answer with its request. */
    override fun encryptParams(url: String, httpMethod: String, encryptKey: String): String? {
        return decryptContent(url, encryptKey)
    }

    override fun encryptRequest(
        url: String, domainName: String, urlPath: String, httpMethod: String,
        privateKey: String, params: MutableMap<String, String>
    ): MutableMap<String, MutableMap<String, String>>? {
        val result = encryptRequest2(url, domainName, urlPath, httpMethod, privateKey, params) ?: return null
        val map = HashMap<String, MutableMap<String, String>>()
        map[NetEncryptor.KEY_PARAMS] = HashMap(result.encryptedParams())
        result.extraHeaders()?.let { map[NetEncryptor.KEY_HEADERS] = HashMap(it) }
        return map
    }

    override fun encryptParams(
        url: String, domainName: String, urlPath: String, httpMethod: String,
        params: MutableMap<String, String>
    ): MutableMap<String, String>? {
        if (!isEncryptedRequest(url, httpMethod)) {
            return params
        }
        val key = encryptUrl(url, httpMethod) ?: return params
        return encryptRequest2(url, domainName, urlPath, httpMethod, key, params)?.encryptedParams()?.toMutableMap()
    }

    companion object {
        private const val TAG = "BaseNetEncryptServiceV3"
        const val KEY_HEADER = "X-Encrypt-Key"
        private const val IV = "1234567890123456"
    }
}
