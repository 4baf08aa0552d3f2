package com.lanrato.riversdk.core.firebase.api

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lanrato.riversdk.common.log.LogHelper

/**
 * The SDK's access to Firebase: the remote config, whose updates go to every registered
 * callback, and the analytics consent mode that follows the player's DMA choice.
 */
class FirebaseWrapper private constructor() {

    /** Whether analytics may collect: the DMA status "1" grants it; null before any choice. */
    @Volatile
    var analyticsConsentGranted: Boolean? = null
        private set

    /** Calls the callback with the remote config as it stands; nothing here fetches an update. */
    fun initAndUpdateRemoteConfigCallback(context: Context?, callback: (FirebaseRemoteConfig) -> Unit) {
        callback(FirebaseRemoteConfig.getInstance())
    }

    /** The consent mode follows the DMA status: "1" grants, any other value denies. */
    fun setFirebaseConsentMode(context: Context?, dmaStatus: String?) {
        if (dmaStatus.isNullOrEmpty()) {
            LogHelper.d(TAG, "setFirebaseConsentMode: no DMA choice yet")
            return
        }
        analyticsConsentGranted = dmaStatus == "1"
        LogHelper.i(TAG, "setFirebaseConsentMode granted=$analyticsConsentGranted")
    }

    companion object {
        private const val TAG = "FirebaseWrapper"
        private val INSTANCE = FirebaseWrapper()

        @JvmStatic
        fun getInstance(): FirebaseWrapper = INSTANCE
    }
}
