/*
 * Stores floating-view settings in one SharedPreferences file named by STORAGE_NAME: its URL, a
 * never-show flag and a serialized FunctionInfo. Every PrefStore getter and setter forwards to
 * SharedPrefsHelper with that file name. The feature methods are thin wrappers that fix the key
 * and the default. FunctionInfo is kept as a Gson JSON string, with the empty string standing for
 * no value.
 */
package com.lanrato.riversdk.floatview

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.data.PrefStore
import com.lanrato.riversdk.GsonProvider
import com.lanrato.riversdk.SharedPrefsHelper

class FloatViewPreferences : PrefStore {

    private val TAG = "FloatViewSPUtils"
    private val STORAGE_NAME = "RIVERSDK_FLOATVIEW_SP_STORAGE"

    fun setFloatViewUrl(context: Context?, url: String?) {
        setString(context,"PREF_FLOAT_VIEW_URL",url)
    }

    fun isFloatViewNeverShow(context: Context?): Boolean {
        return getBool(context,"PREF_FLOATVIEW_NEVER_SHOW",false)
    }

    /**
     * Returns an empty string, not null, when no URL has been saved.
     */
    fun getFloatViewUrl(context: Context?): String {
        return getString(context,"PREF_FLOAT_VIEW_URL","")
    }

    /**
     * All overrides below pass STORAGE_NAME, so these keys are kept apart from those that other
     * PrefStore implementations write to their own files.
     */
    override fun getBool(context: Context?, key: String?, def: Boolean): Boolean {
        return SharedPrefsHelper.getBoolean(context,STORAGE_NAME,key,def)
    }

    override fun getInt(context: Context?, key: String?, def: Int): Int {
        return SharedPrefsHelper.getInt(context,STORAGE_NAME,key,def)
    }

    override fun getLong(context: Context?, key: String?, def: Long): Long {
        return SharedPrefsHelper.getLong(context,STORAGE_NAME,key,def)
    }

    override fun getString(context: Context?, key: String?, def: String?): String {
        return SharedPrefsHelper.getString(context,STORAGE_NAME,key,def)
    }

    override fun setBool(context: Context?, key: String?, value: Boolean) {
        SharedPrefsHelper.putBoolean(context,STORAGE_NAME,key,value)
    }

    override fun setBundle(context: Context?, bundle: Bundle?) {
        SharedPrefsHelper.putBundle(context,STORAGE_NAME,bundle)
    }

    override fun setInt(context: Context?, key: String?, value: Int) {
        SharedPrefsHelper.putInt(context,STORAGE_NAME,key,value)
    }

    override fun setLong(context: Context?, key: String?, value: Long) {
        SharedPrefsHelper.putLong(context,STORAGE_NAME,key,value)
    }

    override fun setString(context: Context?, key: String?, value: String?) {
        SharedPrefsHelper.putString(context,STORAGE_NAME,key,value)
    }

    /**
     * A null functionInfo is saved as an empty string, which getFunctionInfo reads back as null.
     */
    fun saveFunctionInfo(context: Context?, functionInfo: FunctionInfo?) {
        val jsonStr: String? = functionInfo?.let {
            GsonProvider.getGson().toJson(functionInfo)
        }
        setString(context, "PREF_FLOAT_VIEW_FUN_INFO", jsonStr ?: "")
    }

    fun getFunctionInfo(context: Context?): FunctionInfo? {
        val jsonStr: String = getString(context, "PREF_FLOAT_VIEW_FUN_INFO", "")
        // Empty input becomes null because Gson's fromJson returns null for a null string. A
        // missing entry therefore yields null without reaching the catch.
        val jsonSTR: String? = if (jsonStr.isNotEmpty()) jsonStr else null
        var functionInfo: FunctionInfo? = null
        try {
            functionInfo =
                GsonProvider.getGson().fromJson<FunctionInfo>(jsonSTR, FunctionInfo::class.java)
        } catch (e: java.lang.Exception) {
            // Malformed or incompatible JSON is logged with the raw string, and the method returns
            // null rather than throwing.
            LogHelper.e(TAG, "getFloatViewFunInfo error:$e")
            LogHelper.d(TAG, "getFloatViewFunInfo json:$jsonStr")
        }
        return functionInfo
    }

    fun setFloatViewNeverShow(context: Context?, isNeverShow: Boolean) {
        setBool(context, "PREF_FLOATVIEW_NEVER_SHOW", isNeverShow)
    }

}
