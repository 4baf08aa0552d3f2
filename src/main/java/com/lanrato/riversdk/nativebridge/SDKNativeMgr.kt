package com.lanrato.riversdk.nativebridge

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.nativelib.RiverSDKNative
import java.util.HashMap

/**
 * Each method forwards its arguments to RiverSDKNative and returns the native result unchanged.
 */
object SDKNativeMgr {
    private const val TAG = "SDKNativeMgr"

    /** Whether libRiverSDKNative loaded; nothing may call the native methods when it did not. */
    @JvmStatic
    var isAvailable = false
        private set

    /**
     * Runs once, on first access to this object, so the library load precedes any native call
     * below.
     */
    init {
        try {
            System.loadLibrary("RiverSDKNative")
            isAvailable = true
            LogHelper.d(TAG, "RiverSDKNative load success!")
        } catch (e: Throwable) {
            LogHelper.e(TAG, "RiverSDKNative load error: $e")
        }
    }

    /**
     * 计算网络请求的MD5值
     *
     * @param url 请求URL
     * @param map 此次网络请求携带的数据
     * @return returntype : String
     */
    fun computeRequestMd5(url: String, map: HashMap<String, String>): String {
        val result = RiverSDKNative.getMD5ForHttpRequest(url, map)
        return result
    }

    /**
     * 用于加密网络请求报文的加密后的字符串
     *
     * @param url 请求URL
     * @param data 请求报文明文字符串
     * @param aesKey AES KEY
     * @return returntype : String
     */
    fun encryptNetData(
        url: String,
        data: String,
        aesKey: String
    ): String {
        val result = RiverSDKNative.netEncryptForV3(url, data, aesKey)
        return result

    }

    fun generateAesKey(url: String): String {
        // The second native argument is always 0 from this entry point.
        val result = RiverSDKNative.genNetEncryptV3AESKey(url, 0)
        return result
    }

    fun encryptAesKey(context: Context?, aesKey: String): String {
        val result = RiverSDKNative.encryptNetV3AESKey(context, aesKey)
        return result
    }

    fun decryptNetData(url: String, data: String, aesKey: String): String {
        val result = RiverSDKNative.netDecryptForV3(url, data, aesKey)
        return result
    }
}
