package com.lanrato.riversdk

import com.lanrato.riversdk.common.log.LogHelper

/**
 * Log of the root checks, under one tag.
 */
object Logger2 {
    private const val TAG = "RootCheck"

    fun e(msg: String) {
        LogHelper.e(TAG, msg)
    }

    fun w(msg: String) {
        LogHelper.w(TAG, msg)
    }
}
