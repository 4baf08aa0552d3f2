/*
 * Puts Chinese help texts for three negative error codes into the shared ErrorMessages table, and
 * offers a screen-orientation check and a FAQ asset path lookup. The FAQ path combines the
 * configured GAMECODE with the current app language. When that asset is missing, it falls back to
 * the en-US folder.
 */
package com.lanrato.riversdk.globalutils

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.constants.ErrorMessages
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.util.AssetUtils

object GlobalSdkUtils {

    private const val TAG = "GlobalSDKUtils"

    private fun initErrorMessages() {
        // The three texts cover a package name mismatch, a signature or public key check failure,
        // and a missing Google framework on the phone.
        ErrorMessages.ERROR_MESSAGES[-900111] = "1、请确认使用我方提供的包名\n" +
                "2、请联系运营检查app包名是否与后台匹配"

        ErrorMessages.ERROR_MESSAGES[-900101] = "签名验证错误，请确保公钥正确，具体联系Acme服务端技术同事"

        ErrorMessages.ERROR_MESSAGES[-900200] = "请检查手机是否装有谷歌框架"
    }


    /**
     * Runs once, on first access to the object, so these texts are present only after some member
     * of GlobalSdkUtils has been touched.
     */
    init {
        initErrorMessages()
    }
    fun isScreenLandscape(context: Context?): Boolean {
        return DisPlayUtil.isScreenLandscape(context)
    }



    /**
     * 获取FAQ页面文件路径
     * asset文件路径：faq/${gameCode}/${language}/index.html
     */
    fun getFaqAssetPath(context: Context?): String {
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val language = UserInformation.getInstance().getAppLanguage()
        var assetPath = "faq/$gameCode/$language/index.html"
        // 路径不存在，是否默认为英文的路径
        if(!AssetUtils.isAssetExists(context, assetPath)){
            assetPath = "faq/$gameCode/en-US/index.html"
        }
        LogHelper.i(TAG, "assetPath=$assetPath")
        return assetPath
    }

}
