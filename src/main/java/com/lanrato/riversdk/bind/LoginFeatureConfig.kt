package com.lanrato.riversdk.bind

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.TimeUtils2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Login features the server switches per game and region. Phone login is offered only after the
 * server allowed it (check with DomainUrls.phoneLoginCheckUrl); until then, and when the check
 * cannot reach the server, it stays off.
 */
class LoginFeatureConfig private constructor() {

    @Volatile
    private var phoneLoginEnabled = false

    fun isPhoneLoginEnabled(): Boolean = phoneLoginEnabled

    /** The answer of a feature check. */
    interface FeatureConfigCallback {
        fun onResult(isAllow: Boolean)
    }

    companion object {
        private const val TAG = "LoginFeatureConfig"

        @JvmStatic
        val instance = LoginFeatureConfig()

        /**
         * Asks the server whether the feature is allowed: result 1 with data.isAllow "1" (or no
         * isAllow) allows it. The answer is kept and given to the callback on the main thread.
         */
        @JvmStatic
        fun check(activity: Activity, url: String, callback: FeatureConfigCallback) {
            val config = SDKInformation.getInstance().configDataMap
            val params = mapOf(
                "gameCode" to config.getStringData("GAMECODE"),
                "gameId" to config.getStringData("PRODUCTID"),
                "timeStamp" to TimeUtils2.getTimeStamp()
            )
            GlobalScope.launch(Dispatchers.Main) {
                val allowed = try {
                    val answer = CoroutineNetRequestUtils.postRequestServer(url, params)
                    answer.optInt("result") == 1 && answer.optJSONObject("data")?.optString("isAllow", "1") != "0"
                } catch (e: Exception) {
                    LogHelper.w(TAG, "feature check failed: $e")
                    false
                }
                instance.phoneLoginEnabled = allowed
                callback.onResult(allowed)
            }
        }
    }
}
