/*
 * Replaces the Java AES step of the base decryptor with SDKNativeMgr.decryptNetData. It keeps the
 * same early returns of the original body and adds one for a failed body.
 */
package com.lanrato.riversdk.netcrypto

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.security.NetSecurityHelper
import com.lanrato.riversdk.nativebridge.SDKNativeMgr
import com.lanrato.riversdk.StringUtils

open class NaNetDecryptServiceV3 : BaseNetDecryptServiceV3() {
    override fun decryptWithKey(url: String, body: String?, keySign: String?): String? {
        if (StringUtils.isEmpty(keySign)) {
            return body
        }
        val keyAesEncode = NetSecurityHelper.helper.decryptKeySign(keySign)
        if (StringUtils.isEmpty(body) || StringUtils.isEmpty(keyAesEncode)) {
            return body
        }
        // A body equal to failed, in any letter case, is passed through without decrypting.
        if ("failed".equals(body, ignoreCase = true)) {
            return body
        }
        LogHelper.i(
            logTag2,
            "decryptBody encryptParams:$body"
        )
        // native实现的解密
        val decodeInfo = try {
            SDKNativeMgr.decryptNetData(url, body!!, keyAesEncode!!)
        } catch (e: UnsatisfiedLinkError) {
            // UnsatisfiedLinkError is an Error, which the base decrypt's catch of Exception would
            // not catch. Wrapping it lets decrypt fall back to the original body.
            throw IllegalStateException(e)
        }
        return decodeInfo
    }

    companion object {
        const val logTag2 = "NaNetDecryptServiceV3"
    }
}
