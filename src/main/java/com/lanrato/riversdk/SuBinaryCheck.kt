package com.lanrato.riversdk

import com.lanrato.riversdk.CheckResult
import com.lanrato.riversdk.CommandRunner
import com.lanrato.riversdk.EmulatorSignatures

/**
 * Looks for the `su` binary in the shared list of binary locations.
 */
internal object SuBinaryCheck : () -> CheckResult {
    override fun invoke(): CheckResult {
        // Searches the same binary location list as BusyboxCheck; only the name differs.
        val (message, flag) = CommandRunner.locate(
            "su", EmulatorSignatures.binaryFolders().toMutableList(),
        )
        return CheckResult(message, flag)
    }
}
