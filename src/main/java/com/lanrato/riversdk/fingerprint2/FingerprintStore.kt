/*
 * Keeps fingerprint values in one preferences file shared by the whole process, since
 * FingerprintStore is a Kotlin object. Every PrefStore operation forwards to SharedPrefsHelper
 * with the same STORAGE_FILE name, so the generic and typed accessors read and write one store.
 * The typed accessors fix a key for the client, server and version fingerprints and for the server
 * fingerprint's timestamp, and pass a fixed default to the getter. No call order is enforced: a
 * getter may run before any setter, and then it returns whatever SharedPrefsHelper gives for an
 * absent key with that default.
 */
package com.lanrato.riversdk.fingerprint2

import android.content.Context
import android.os.Bundle

import com.lanrato.riversdk.data.PrefStore
import com.lanrato.riversdk.SharedPrefsHelper

object FingerprintStore : PrefStore {

    /**
     * Every SharedPrefsHelper call gets this file name, so changing it makes all later reads and
     * writes use another file, and values written under the old name are no longer read.
     */
    private val STORAGE_FILE = "RIVERSDK_FP_SP_STORAGE"

    private val CLIENT_FP_KEY = "PENINKSDK_CLIENT_FP_KEY"
    private val SERVER_FP_KEY = "PENINKSDK_SERVER_FP_KEY"
    private val VERSION_FP_KEY = "PENINKSDK_FP_BY_PENINK_VERSION"
    private val SERVER_FP_TIMESTAMP_KEY = "PENINKSDK_SERVER_FP_TIMESTAMP_KEY"


    override fun setBundle(context: Context?, bundle: Bundle?) {
        SharedPrefsHelper.setBundle(context, STORAGE_FILE, bundle)
    }

    override fun setString(context: Context?, key: String, value: String?) {
        SharedPrefsHelper.setString(context, STORAGE_FILE, key, value)
    }

    override fun getString(context: Context?, key: String, defaultValue: String): String {
        return SharedPrefsHelper.getString(context, STORAGE_FILE, key, defaultValue)
    }

    override fun getBool(context: Context?, key: String, defaultValue: Boolean): Boolean {
        return SharedPrefsHelper.getBoolean(context, STORAGE_FILE, key, defaultValue)
    }

    override fun setBool(context: Context?, key: String, value: Boolean) {
        SharedPrefsHelper.setBoolean(context, STORAGE_FILE, key, value)
    }

    override fun setInt(context: Context?, key: String, value: Int) {
        SharedPrefsHelper.setInt(context, STORAGE_FILE, key, value)
    }

    override fun getInt(context: Context?, key: String, defaultValue: Int): Int {
        return SharedPrefsHelper.getInt(context, STORAGE_FILE, key, defaultValue)
    }

    override fun setLong(context: Context?, key: String, value: Long) {
        SharedPrefsHelper.setLong(context, STORAGE_FILE, key, value)
    }

    override fun getLong(context: Context?, key: String, defaultValue: Long): Long {
        return SharedPrefsHelper.getLong(context, STORAGE_FILE, key, defaultValue)
    }

    /**
     * The typed accessors require a non-null Context, while the PrefStore overrides above accept
     * null.
     */
    fun setClientFingerprint(context: Context, fingerprint: String) {
        setString(context, CLIENT_FP_KEY, fingerprint)
    }

    fun getClientFingerprint(context: Context): String {
        return getString(context, CLIENT_FP_KEY, "")
    }

    fun setServerFingerprint(context: Context, fingerprint: String) {
        setString(context, SERVER_FP_KEY, fingerprint)
    }

    fun getServerFingerprint(context: Context): String {
        return getString(context, SERVER_FP_KEY, "")
    }

    /**
     * The timestamp is stored under its own key, apart from the server fingerprint, so the two are
     * written by separate calls and nothing here keeps them in step.
     */
    fun setServerFingerprintTimestamp(context: Context, timestamp: Long) {
        setLong(context, SERVER_FP_TIMESTAMP_KEY, timestamp)
    }

    fun getServerFingerprintTimestamp(context: Context): Long {
        return getLong(context, SERVER_FP_TIMESTAMP_KEY, 0L)
    }

    fun setVersionFingerprint(context: Context, fingerprint: String) {
        setString(context, VERSION_FP_KEY, fingerprint)
    }

    fun getVersionFingerprint(context: Context): String {
        return getString(context, VERSION_FP_KEY, "")
    }

}
