package com.lanrato.riversdk.style

/**
 * The style of the SDK's account screens that a UI adapter hands out (UIAdapter.getDefaultStyle).
 */
interface AccountStyle
