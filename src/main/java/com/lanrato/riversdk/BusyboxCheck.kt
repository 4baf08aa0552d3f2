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
        val (message, flag) = CommandRunner.locate(
            "busybox", EmulatorSignatures.binaryFolders().toMutableList(),
        )
        return CheckResult(message, flag)
    }
}
