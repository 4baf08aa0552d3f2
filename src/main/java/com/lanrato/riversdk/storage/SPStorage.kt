/*
 * Reads and writes boolean flags in the preferences file named at construction through
 * SharedPrefsHelper, passing false as the default on read.
 */
package com.lanrato.riversdk.storage

import android.content.Context
import com.lanrato.riversdk.SharedPrefsHelper

/** Flags kept in one named preferences file. */
class SPStorage(private val name: String) {

    fun getBoolean(context: Context, key: String): Boolean =
        SharedPrefsHelper.getBoolean(context, name, key, false)

    fun putBoolean(context: Context, key: String, value: Boolean) {
        SharedPrefsHelper.putBoolean(context, name, key, value)
    }
}
