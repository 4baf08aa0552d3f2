package com.lanrato.riversdk

import com.lanrato.riversdk.CheckResult
import com.lanrato.riversdk.Logger2
import com.lanrato.riversdk.DefaultResults
import com.lanrato.riversdk.CommandRunner
import com.lanrato.riversdk.EmulatorSignatures

/**
 * Flags a property line that holds a listed property with its listed suspicious value.
 */
internal object SuspiciousPropsCheck : () -> CheckResult {
    override fun invoke(): CheckResult {
        // Input comes from propLines. Null input returns the DefaultResults.CheckResults.clean()
        // result.
        val propLines = CommandRunner.propLines()
        if (propLines == null) return DefaultResults.CheckResults.clean()
        val props = EmulatorSignatures.suspiciousProps()
        for (processString in propLines) {
            for (property in props.keys) {
                // The name and the bracketed value only need to appear somewhere in the same line,
                // not next to each other. For a value of 1 the line must hold "[1]". The first
                // match returns.
                if (processString.contains(property) && processString.contains(
                        "[" + props[property] + "]",
                    )
                ) {
                    val message = property + " = " + "[" + props[property] + "]" + " detected!"
                    Logger2.e(message)
                    return CheckResult(message, "1")
                }
            }
        }
        return DefaultResults.CheckResults.clean()
    }
}
