package com.lanrato.riversdk

import com.lanrato.riversdk.CheckResult
import com.lanrato.riversdk.CommandRunner
import com.lanrato.riversdk.EmulatorSignatures

/**
 * Looks for the `busybox` binary in the shared list of binary locations.
 */
internal object BusyboxCheck : () -> CheckResult {
    override fun invoke(): CheckResult {
        // Searches the same binary location list as SuBinaryCheck; only the name differs.
        val (`val`, message) = CommandRunner.locate(
            "busybox", EmulatorSignatures.binaryNames().toMutableList(),
        )
        return CheckResult(`val`, message)
    }
}
