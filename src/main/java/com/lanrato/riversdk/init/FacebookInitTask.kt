/*
 * Passes Facebook setup to sdkApi.facebookInit with the stored context, using the base defaults of
 * priority 2 and runOnUiThread false.
 */
package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.global.GlobalSDKApi

class FacebookInitTask(context: Context, sdkApi: GlobalSDKApi) :
    BaseInitTask(TASK_NAME, context, sdkApi) {

    override fun execute() {
        sdkApi.facebookInit(context)
    }

    companion object {
        const val TASK_NAME = "FacebookInitTask"
    }
}
