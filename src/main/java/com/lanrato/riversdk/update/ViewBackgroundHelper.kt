/*
 * Gives a view a solid color background that darkens while pressed, using the darkenColor
 * extension.
 */
package com.lanrato.riversdk.update

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import com.lanrato.riversdk.common.log.LogHelper

object ViewBackgroundHelper {

    fun applyPressedBackground(view: View, pressedColor: Int) {
        try {
            val drawable = StateListDrawable()
            val color = pressedColor
            val normalDrawable = ColorDrawable(color)
            // The pressed state keeps 80% of each RGB channel; for example, 0xFF804020 becomes
            // 0xFF663319.
            val pressedDrawable = ColorDrawable(color.darkenColor(0.8f))
            // The pressed state is added first because StateListDrawable uses the first matching
            // state set, and the empty set matches every state.
            drawable.addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
            drawable.addState(intArrayOf(), normalDrawable)
            view.background = drawable
        } catch (e: Exception) {
            // Any exception is logged, and the view keeps its previous background.
            LogHelper.e("setViewBackColor", e.message)
        }
    }

}
