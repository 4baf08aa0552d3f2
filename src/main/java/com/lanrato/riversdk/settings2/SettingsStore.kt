/*
 * Keeps cloud-control settings in one preferences file by forwarding every PrefStore read and
 * write to SharedPrefsHelper together with a fixed file name. The class holds no other state, so
 * any instance reaches the same data. Keys are passed through unchanged, so a value is read back
 * only under exactly the name given to the matching setter, normally one from RiverSdkKeys.
 */
package com.lanrato.riversdk.settings2

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.data.PrefStore
import com.lanrato.riversdk.SharedPrefsHelper

/**
 * 云控设置的本地存取, 使用 RIVERSDK_CLOUD_SETTINGS_SP_FILE 存储文件
 */
class SettingsStore : PrefStore, RiverSdkKeys {
    /**
     * Every method uses this name, so renaming it sends reads and writes to a different file, and
     * settings saved under the old name stop being read.
     */
    private val fileName = "RIVERSDK_CLOUD_SETTINGS_SP_FILE"

    /**
     * Writes the bundle as a batch into the same file the single-key setters use. A null context
     * or bundle is handed to SharedPrefsHelper unchecked.
     */
    override fun setBundle(context: Context?, bundle: Bundle?) {
        SharedPrefsHelper.set(context, fileName,bundle)
    }

    /**
     * defaultValue is passed straight through, and its type picks the String form of
     * SharedPrefsHelper.get; the Int, Boolean and Long getters below follow the same pattern.
     */
    override fun getString(context: Context?, key: String, defaultValue: String): String {
        return SharedPrefsHelper.get(context, fileName, key, defaultValue)
    }

    override fun getInt(context: Context?, key: String, defaultValue: Int): Int {
        return SharedPrefsHelper.get(context, fileName, key, defaultValue)
    }

    override fun getBool(context: Context?, key: String, defaultValue: Boolean): Boolean {
        return SharedPrefsHelper.get(context, fileName, key, defaultValue)
    }

    override fun getLong(context: Context?, key: String, defaultValue: Long): Long {
        return SharedPrefsHelper.get(context, fileName, key, defaultValue)
    }

    override fun setString(context: Context?, key: String, value: String) {
        SharedPrefsHelper.set(context, fileName, key, value)
    }

    override fun setInt(context: Context?, key: String, value: Int) {
        SharedPrefsHelper.set(context, fileName, key, value)
    }

    override fun setLong(context: Context?, key: String, value: Long) {
        SharedPrefsHelper.set(context, fileName, key, value)
    }

    override fun setBool(context: Context?, key: String, value: Boolean) {
        SharedPrefsHelper.set(context, fileName, key, value)
    }
}
