package com.lanrato.riversdk.popupdata

import android.content.Context
import com.lanrato.riversdk.SharedPrefsHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy

/**
 * What popups remember across runs, in one preferences file: the last time any popup (and each
 * strategy's popup) showed, how many showed today, and for how many days the player hid all
 * popups or one strategy's.
 */
class PopupStorage(private val spName: String) {

    private fun ctx(context: Context?): Context = context ?: RiverSDKApplicationProxy.getContext()

    fun getGlobalLastPopupTime(context: Context?): Long =
        SharedPrefsHelper.getLong(ctx(context), spName, KEY_LAST_POPUP_TIME, 0L)

    fun getStrategyLastPopupTime(context: Context?, tcaActionId: String): Long =
        SharedPrefsHelper.getLong(ctx(context), spName, KEY_LAST_POPUP_TIME + "_" + tcaActionId, 0L)

    /** Records a popup shown at time, for all popups and for its strategy. */
    fun setLastPopupTime(context: Context?, time: Long, tcaActionId: String) {
        SharedPrefsHelper.putLong(ctx(context), spName, KEY_LAST_POPUP_TIME, time)
        SharedPrefsHelper.putLong(ctx(context), spName, KEY_LAST_POPUP_TIME + "_" + tcaActionId, time)
    }

    fun getDailyCount(context: Context?): Int =
        SharedPrefsHelper.getInt(ctx(context), spName, KEY_DAILY_COUNT, 0)

    fun setDailyCount(context: Context?, count: Int) {
        SharedPrefsHelper.putInt(ctx(context), spName, KEY_DAILY_COUNT, count)
    }

    fun getGlobalHideDays(context: Context?): Int =
        SharedPrefsHelper.getInt(ctx(context), spName, KEY_HIDE_DAYS, 0)

    fun setGlobalHideDays(context: Context?, days: Int) {
        SharedPrefsHelper.putInt(ctx(context), spName, KEY_HIDE_DAYS, days)
    }

    fun getStrategyHideDays(context: Context?, tcaActionId: String): Int =
        SharedPrefsHelper.getInt(ctx(context), spName, KEY_HIDE_DAYS + "_" + tcaActionId, 0)

    fun setStrategyHideDays(context: Context?, tcaActionId: String, days: Int) {
        SharedPrefsHelper.putInt(ctx(context), spName, KEY_HIDE_DAYS + "_" + tcaActionId, days)
    }

    companion object {
        private const val KEY_LAST_POPUP_TIME = "PREF_LAST_POPUP_TIME"
        private const val KEY_DAILY_COUNT = "PREF_WINDOW_SHOW_NUM_IN_DAY"
        private const val KEY_HIDE_DAYS = "PREF_HIDE_DAYS"
    }
}
