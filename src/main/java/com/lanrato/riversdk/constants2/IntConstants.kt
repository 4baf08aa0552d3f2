/*
 * Defines three integer flags, 0 to 2, and a source-only annotation that lets lint restrict
 * annotated ints to these values.
 */
package com.lanrato.riversdk.constants2

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention

@IntDef(IntConstants.FLAG_NONE, IntConstants.FLAG_ONE, IntConstants.FLAG_TWO)
@Retention(AnnotationRetention.SOURCE)
annotation class IntConstants {
    companion object {
        const val FLAG_NONE = 0
        const val FLAG_ONE = 1
        const val FLAG_TWO = 2
    }
}
