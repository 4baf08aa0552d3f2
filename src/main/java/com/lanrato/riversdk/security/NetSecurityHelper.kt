package com.lanrato.riversdk.security

import android.net.Uri
import com.lanrato.riversdk.core.net.encrypt.utils.NetEncryptUtils
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.netencrypt.NetEncryptConfig
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The APIs whose bodies the V3 encryptors protect, and the wrapping of the per-request AES key
 * that travels with such a request. An API is registered by its URL and matched by path (so the
 * same API on another host matches); only POSTs are protected. The key travels as its "key sign":
 * base64(AES(key, NetEncryptConfig.getAesKey())).
 */
object NetSecurityHelper {

    private val securePaths = CopyOnWriteArraySet<String>()

    val helper: NetSecurityHelper
        get() = this

    private fun pathOf(url: String?): String {
        val path = url?.let { Uri.parse(it).path }?.trimStart('/') ?: ""
        // Under the stand-in server setting the host comes first in the path.
        val host = HostDRManager.requestHostOf(url)
        return if (host != null && path.startsWith("$host/")) path.substring(host.length + 1) else path
    }

    fun addSecureUrl(url: String?) {
        val path = pathOf(url)
        if (path.isNotEmpty()) {
            securePaths.add(path)
        }
    }

    fun isEncryptedUrl(url: String, method: String?): Boolean {
        if (method != null && !"POST".equals(method, ignoreCase = true)) {
            return false
        }
        val path = pathOf(url)
        return securePaths.contains(path)
    }

    /** The key sign of a per-request AES key. */
    fun signKey(key: String): String =
        String(NetEncryptUtils.base64Encode(NetEncryptUtils.encryptAES(key.toByteArray(), NetEncryptConfig.getAesKey())))

    /** The AES key a key sign carries, or null when it is not one. */
    fun decryptKeySign(keySign: String?): String? {
        if (keySign.isNullOrEmpty()) {
            return null
        }
        return try {
            String(NetEncryptUtils.decryptAES(NetEncryptUtils.base64Decode(keySign.toByteArray()), NetEncryptConfig.getAesKey()))
        } catch (e: Exception) {
            null
        }
    }
}
