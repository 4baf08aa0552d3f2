package com.lanrato.riversdk.global.floatview

import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.floatview.FloatViewPreferences

/**
 * The on/off switch of the float menu, kept with the float view's other settings. Off until the
 * player has let the game helper show over the game.
 */
class FloatConfig {

    private val preferences = FloatViewPreferences()

    fun isFloatEnabled(): Boolean =
        preferences.getBool(RiverSDKApplicationProxy.getContext(), "PREF_FLOAT_ENABLED", false)

    fun setFloatEnabled(enabled: Boolean) {
        preferences.setBool(RiverSDKApplicationProxy.getContext(), "PREF_FLOAT_ENABLED", enabled)
    }
}
