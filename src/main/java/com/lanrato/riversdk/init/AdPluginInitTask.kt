/*
 * Configures the AppsInfo plugin and routes its conversion results. execute reads the SDK config
 * map and builds a signed parameter bundle in sendInitParams. It hands the bundle to
 * AppsInfo.setup, and only then calls AppsInfo.start, so setup always comes before start. It then
 * registers two listeners on ConversionCallbackManager. The first is an inline callback that logs
 * successful conversion maps and forwards them to ConversionDataHandler; the second is the
 * deeplink popup manager.
 */
package com.lanrato.riversdk.init

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.AppsInfo
import com.lanrato.riversdk.adplugin.ConversionCallbackManager
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.conversion.ConversionDataHandler
import com.lanrato.riversdk.core.model.DataMap
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.SignUtils2
import com.lanrato.riversdk.domain.DomainUrls
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.global.popup.deeplink_popup.GlobalDeeplinkPopupMgr
import com.lanrato.riversdk.TimeUtils2

class AdPluginInitTask(context: Context, sdkApi: GlobalSDKApi) :
    BaseInitTask(TASK_NAME, context, sdkApi) {

    /**
     * Reads SECRETKEY, PRODUCTID and GAMECODE from the config map. The secret key is used only
     * inside the signature and is never put into the bundle, and the product id is stored under
     * the key "gameId".
     */
    private fun sendInitParams(context: Context, sdkConfigMap: DataMap) {
        val timestamp = TimeUtils2.getTimestamp()
        val secretKey = sdkConfigMap.getStringData("SECRETKEY")
        val productId = sdkConfigMap.getStringData("PRODUCTID")
        val gameCode = sdkConfigMap.getStringData("GAMECODE")
        // signature over productId + gameCode + timestamp + secretKey
        val sign =
            SignUtils2.sign(productId + gameCode + timestamp + secretKey)
        // The 8 is only an initial capacity hint; five entries are added below.
        val paraBundle = Bundle(8)
        paraBundle.putString("gameId", productId)
        paraBundle.putString("timeStamp", timestamp)
        paraBundle.putString("gameCode", gameCode)
        paraBundle.putString("sign", sign)
        paraBundle.putString("url", DomainUrls.installInfoUrl)

        // The whole config map is passed along with the bundle, so setup can read more than the
        // five bundled values.
        AppsInfo.getInstance().setup(context, sdkConfigMap, paraBundle)
    }

    override fun execute() {
        val info = SDKInformation.getInstance()
        val map: DataMap = info.configDataMap
        sendInitParams(context, map)
        AppsInfo.getInstance().start(context)
        // onError and onFailure are empty, so only onSuccess results reach ConversionDataHandler,
        // and a null map is passed on as it is.
        ConversionCallbackManager.getInstance().addCallback(object : ResultCallback2<Map<String, String>> {
            override fun onSuccess(statusCode: Int, conversionMap: Map<String, String>?) {
                LogHelper.i(TASK_NAME, "RiverConversionCallback:$conversionMap")
                ConversionDataHandler.getInstance().onConversionData(context, conversionMap)
            }

            override fun onError(statusCode: Int, errorMsg: String) {
            }

            override fun onFailure(statusCode: Int, errorMsg: String) {
            }
        })

        // Registered after the inline callback on the same manager.
        ConversionCallbackManager.getInstance().addCallback(GlobalDeeplinkPopupMgr.INSTANCE)
    }

    companion object {
        const val TASK_NAME = "ADPluginInitTask"
    }
}
