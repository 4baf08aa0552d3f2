/*
 * Gives deep-link handlers shared helpers on top of DeepLinkListener: buildWebUrl puts the
 * subclass's buildUrl result into the bundle as schemeURL before WebLauncher builds the web
 * address, decodeDataParam turns the Base64 data query parameter into a UTF-8 string, and
 * buildErrorJson makes a result/msg/data object.
 */
package com.lanrato.riversdk.deeplink2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.lanrato.riversdk.Base64Encoder
import com.lanrato.riversdk.web2.WebLauncher
import org.json.JSONObject

abstract class DeepLinkHandler : DeepLinkListener {
    
    /**
     * 构建URL
     * @param webUrl 默认URL
     * @param deepLink 深度链接
     * @param params 链接参数
     * @return 构建好的URL
     */
    fun buildWebUrl(webUrl: String, deepLink: String, params: Bundle): String {
        // This writes into the caller's Bundle, so schemeURL stays in params after the call
        // returns.
        params.putString("schemeURL", buildUrl(deepLink))
        return WebLauncher.buildUrlWithParams(webUrl, params)
    }

    fun decodeDataParam(deepLink: String): String {
        val data = Uri.parse(deepLink).getQueryParameter("data")
        val jsonStr = Base64Encoder.decode(data.orEmpty()).toString(Charsets.UTF_8)
        return jsonStr
    }

    fun buildErrorJson(errorCode: Int, errorMsg: String): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("result", errorCode.toString())
        jsonObject.put("msg", errorMsg)
        jsonObject.put("data", "")
        return jsonObject
    }

    open fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
    }
    
}
