package com.lanrato.riversdk.netcrypto

import com.lanrato.riversdk.security.EncryptResult

abstract class NetEncryptServiceAdapter : NetEncryptor {

	/**
	 * @param url 原始urlStr
	 * @param httpMethod 请求方法
	 */
	open fun encryptUrl(url: String, httpMethod: String): String? {
		return null
	}

	/**
	 * @param url 原始urlStr
	 * @param httpMethod 请求方法
	 * @param encryptKey 加密的key
	 * @param body 原始body
	 */
	open fun decryptBody(url: String, host: String, path: String, httpMethod: String, encryptKey: String, body: String): String? {
		return null
	}

	/**
	 * @param url 原始urlStr
	 * @param httpMethod 请求方法
	 * @return 需要添加到header里的内容
	 */
	open fun getEncryptHeaders(url: String, httpMethod: String, encryptAesKey: String): MutableMap<String, String>? {
		return null
	}

	/**
	 * @param url 原始urlStr
	 * @param httpMethod 请求方法
	 * @param encryptKey  加密的key
	 * @param params  原始body
	 */
	open fun encryptRequest2(
			url: String,
			host: String,
			path: String,
			httpMethod: String,
			encryptKey: String,
			params: MutableMap<String, String>
	): EncryptResult? {
		return null
	}

	/**
	 * @param url 原始urlStr
	 * @param httpMethod 请求方法
	 * @param encryptKey 加密的key
	 */
	open fun encryptParams(url: String, httpMethod: String, encryptKey: String): String? {
		return null
	}

	/**
	 * @param url 原始urlStr
	 * @param httpMethod 请求方法
	 * @return true：需要做加密
	 */
	open fun isEncryptedRequest(url: String, httpMethod: String): Boolean {
		return false
	}
}
