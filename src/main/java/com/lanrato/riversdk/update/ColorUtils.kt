/*
 * Darkens a packed ARGB color by scaling its red, green and blue channels by ratio while copying
 * alpha unchanged.
 */
package com.lanrato.riversdk.update

/**
 * 根据颜色和比例返回一个深色值的颜色Int值
 *
 * @param ratio  比例
 */
fun Int.darkenColor(ratio: Float): Int {
    // Each channel is shifted down, masked to 0..255, scaled, truncated toward zero and shifted
    // back. For example, 0xFF804020 with 0.5 gives 0xFF402010. Expects ratio in 0..1, because a
    // scaled channel above 255 spills into the next channel's bits.
    return ((this shr PIXEL_BITS_A and 0xFF).toInt() shl SHIFT_BITS_A) or (
            (((this shr PIXEL_BITS_R and 0xFF) * ratio).toInt() shl PIXEL_BITS_R)) or (
            (((this shr PIXEL_BITS_G and 0xFF) * ratio).toInt() shl PIXEL_BITS_G) or (
                    (((this shr PIXEL_BITS_B and 0xFF) * ratio).toInt() shl PIXEL_BITS_B)))
}

/** 颜色值首位偏移  */
private const val SHIFT_BITS_A = 24

/** Alpha 通道位置  */
private const val PIXEL_BITS_A = 24

/** Red 通道位置  */
private const val PIXEL_BITS_R = 16

/** Green 通道位置  */
private const val PIXEL_BITS_G = 8

/** Blue 通道位置  */
private const val PIXEL_BITS_B = 0
