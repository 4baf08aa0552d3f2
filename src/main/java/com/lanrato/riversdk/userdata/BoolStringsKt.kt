/*
 * Treats a string flag as true only when it equals "1".
 */
package com.lanrato.riversdk.userdata

fun String.toBool() = "1" == this
