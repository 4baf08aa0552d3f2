/*
 * Decrypts response bodies for URLs that NetSecurityHelper marks as encrypted. The key is
 * recovered from keySign, and the body is base64 decoded, AES decrypted and read as UTF-8. decrypt
 * is the entry point and falls back to the original body on any exception. decryptWithKey is open
 * so subclasses can replace the decryption step.
 */
package com.lanrato.riversdk.netcrypto

import android.text.TextUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.security.NetSecurityHelper
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.encrypt.utils.NetEncryptUtils
import com.lanrato.riversdk.StringUtils
import java.nio.charset.Charset

open class BaseNetDecryptServiceV3 : NetDecryptor {
    override fun decrypt(url: String, host: String?, path: String?, httpMethod: String?, keySign: String?, body: String?): String? {
		if (!TextUtils.isEmpty(body)) {
			if (NetSecurityHelper.helper.isEncryptedUrl(url, httpMethod)) {
				// Any exception thrown by decryptWithKey, including one from a subclass, is caught
				// here and the undecrypted body is returned.
				return try {
					decryptWithKey(url, body, keySign)
				} catch (e: Exception) {
					e.printStackTrace()
					body
				}
			}
		}
		return body
	}

	/**
	 * @param url 请求url
	 * @param body 原始的body
	 * @return 解密结果，失败时返回原始的body
	 */
	open fun decryptWithKey(url: String, body: String?, keySign: String?): String? {
		var decryptResult: String?
		if (StringUtils.isEmpty(keySign)) {
			return body
		}
		// An empty keySign or body, or an empty key recovered from keySign, all lead to returning
		// the body unchanged.
		val key = NetSecurityHelper.helper.decryptKeySign(keySign)
		return try {
			if (StringUtils.isEmpty(body)) {
				return body
			}
			if (StringUtils.isEmpty(key)) {
				return body
			}
			LogHelper.i(
				logTag, "decryptBody encryptParams:" + body
			)
			//进行AES解密
			decryptResult = String(
				NetEncryptUtils.decryptAES(
					NetEncryptUtils.base64Decode(body?.toByteArray()), key,
					"1234567890123456"
				), Charset.forName("UTF-8")
			)
			decryptResult
		} catch (e: Exception) {
			// A failed decode or AES step is reported to the monitor with the URL before the
			// original body is returned.
			RiverDataMonitor.getInstance().trackNetDecryptFailed("aes", url, body, key, e.message ?: "")
			LogHelper.e(
				logTag, "decryptBody error:" + e.message
			)
			body
		}
	}

	companion object {
		const val logTag = "NetDecryptServiceV3"
	}
}
