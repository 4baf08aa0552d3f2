/*
 * Flags the build when Build.TAGS contains test-keys, and otherwise returns the clean default
 * result.
 */
package com.lanrato.riversdk

import android.os.Build
import com.lanrato.riversdk.CheckResult
import com.lanrato.riversdk.DefaultResults

/**
 * Flags builds whose tags contain `test-keys`.
 */
internal object TestKeysCheck : () -> CheckResult {
    override fun invoke(): CheckResult {
        val tags = Build.TAGS
        // A null TAGS value counts as clean.
        return if (tags != null && tags.contains("test-keys"))
            CheckResult("Build tags contain test-keys!", "1")
        else DefaultResults.CheckResults.clean()
    }
}
