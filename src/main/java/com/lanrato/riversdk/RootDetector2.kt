/*
 * Runs root-detection probes: package lookups through the Context, su and busybox searches, mount
 * option parsing, a which su process, build tags and system properties. Each public method wraps
 * its probe in SafeRunner and falls back to DefaultResults.CheckResults.clean() when no value
 * comes back. A detection is a CheckResult with flag "1" and a message naming the match.
 */
package com.lanrato.riversdk

import android.content.Context
import com.lanrato.riversdk.CheckResult
import com.lanrato.riversdk.Logger2
import com.lanrato.riversdk.DefaultResults
import com.lanrato.riversdk.SafeRunner
import com.lanrato.riversdk.CommandRunner
import com.lanrato.riversdk.EmulatorSignatures
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * Root detection checks. Each check falls back to a clean result when it fails.
 */
class RootDetector2(private val context: Context) : RootDetector {

    /**
     * Looks up the listed root app packages through the Context; locate returns the message and
     * flag pair used here.
     */
    override fun kernel(): CheckResult = SafeRunner.runSafely {
        val (message, flag) = CommandRunner.locate(
            context, EmulatorSignatures.rootAppPackages().toList(),
        )
        CheckResult(message, flag)
    }.getOrDefault(DefaultResults.CheckResults.clean())

    override fun probe(): CheckResult = SafeRunner.runSafely(SuBinaryCheck)
        .getOrDefault(DefaultResults.CheckResults.clean())

    override fun sysPathPermissions(): CheckResult = SafeRunner.runSafely { rwMountCheck() }
        .getOrDefault(DefaultResults.CheckResults.clean())

    override fun su(): CheckResult = SafeRunner.runSafely { whichSuCheck() }
        .getOrDefault(DefaultResults.CheckResults.clean())

    override fun potDangerousApps(): CheckResult = SafeRunner.runSafely {
        val (message, flag) = CommandRunner.locate(
            context, EmulatorSignatures.patcherAppPackages().toList(),
        )
        CheckResult(message, flag)
    }.getOrDefault(DefaultResults.CheckResults.clean())

    /**
     * Only this probe runs under runWithTimeout; like the others, any run that yields no value
     * falls back to the clean result.
     */
    override fun buildTags(): CheckResult = SafeRunner.runWithTimeout(block = TestKeysCheck)
        .getOrDefault(DefaultResults.CheckResults.clean())

    override fun dangerousProps(): CheckResult = SafeRunner.runSafely(SuspiciousPropsCheck)
        .getOrDefault(DefaultResults.CheckResults.clean())

    override fun busyBox(): CheckResult = SafeRunner.runSafely(BusyboxCheck)
        .getOrDefault(DefaultResults.CheckResults.clean())

    private fun rwMountCheck(): CheckResult {
        val mountLines = CommandRunner.mountLines()
        if (mountLines == null) return DefaultResults.CheckResults.clean()
        for (line in mountLines) {
            // Example: "/dev/block/sda1 on /system type ext4 (rw,relatime)" splits into six
            // segments, with the mount point at index 2 and "(rw,relatime)" at index 5. Splitting
            // on single spaces means repeated spaces give empty segments and shift these indices.
            val segments: List<String> = line.split(" ".toRegex())
            if (segments.size < 6) {
                Logger2.e("Error formatting mount line: $line")
                continue
            }
            val matchString = segments[2]
            val permString = segments[5]
            for (path in EmulatorSignatures.mountPaths()) {
                if (!matchString.equals(path, ignoreCase = true)) continue
                // Strips the parentheses and splits on commas, so "(rw,relatime)" becomes rw and
                // relatime. The first listed path with an rw option ends the whole scan.
                val perms = permString
                    .replace("(", "")
                    .replace(")", "")
                    .split(",".toRegex())
                for (permission in perms) {
                    if (permission.equals("rw", ignoreCase = true)) {
                        Logger2.w("$path path is mounted with rw permissions! $line")
                        return CheckResult(
                            "$path path is mounted with rw permissions! $line", "1",
                        )
                    }
                }
            }
        }
        return DefaultResults.CheckResults.clean()
    }

    private fun whichSuCheck(): CheckResult {
        var process: Process? = null
        try {
            process = Runtime.getRuntime().exec(arrayOf("which", "su"))
            val br = BufferedReader(InputStreamReader(process.inputStream))
            // Only the first output line is read, and any non-null line counts as su found. Any
            // exception yields the clean result after the process is destroyed.
            val suPath = br.readLine()
            if (suPath != null) {
                return CheckResult("which su:" + suPath, "1")
            }
        } catch (_: Throwable) {
            // fall through
        } finally {
            process?.destroy()
        }
        return DefaultResults.CheckResults.clean()
    }
}
