/*
 * Bundles nine integer resource IDs and colour values into one immutable value that can be passed
 * around as a whole.
 */
package com.lanrato.riversdk.core.review

data class GameComplainStyleData(
    val bgResId: Int,
    val closeResId: Int,
    val btnResId: Int,
    val etBgResId: Int,
    val textColor: Int,
    val themeColor: Int,
    val defaultColor: Int,
    val hlColor: Int,
    val hintTextColor: Int,

    )
