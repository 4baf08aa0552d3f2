package com.lanrato.riversdk.core.firebase.api

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lanrato.riversdk.common.log.LogHelper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's access to Firebase: the remote config, whose updates go to every registered
 * callback, and the analytics consent mode that follows the player's DMA choice.
 */
class FirebaseWrapper private constructor() {

    private val remoteConfigCallbacks = CopyOnWriteArrayList<(FirebaseRemoteConfig) -> Unit>()

    /** Whether analytics may collect: the DMA status "1" grants it; null before any choice. */
    @Volatile
    var analyticsConsentGranted: Boolean? = null
        private set

    /**
     * Registers the callback for remote config updates and calls it at once with the config
     * as it stands.
     */
    fun initAndUpdateRemoteConfigCallback(context: Context?, callback: (FirebaseRemoteConfig) -> Unit) {
        remoteConfigCallbacks.addIfAbsent(callback)
        callback(FirebaseRemoteConfig.getInstance())
    }

    /** Passes a changed remote config to every registered callback. */
    fun notifyRemoteConfigUpdated() {
        val config = FirebaseRemoteConfig.getInstance()
        for (callback in remoteConfigCallbacks) {
            callback(config)
        }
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
