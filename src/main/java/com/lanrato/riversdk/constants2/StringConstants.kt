/*
 * Defines two string values and a source-only annotation that lets lint restrict annotated strings
 * to exactly these two constants.
 */
package com.lanrato.riversdk.constants2

import androidx.annotation.StringDef
import kotlin.annotation.AnnotationRetention

@StringDef(StringConstants.FIRST_VALUE, StringConstants.SECOND_VALUE)
@Retention(AnnotationRetention.SOURCE)
annotation class StringConstants {
    companion object {
        const val FIRST_VALUE = "1"
        const val SECOND_VALUE = "2"
    }
}
