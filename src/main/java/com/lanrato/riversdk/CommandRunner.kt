package com.lanrato.riversdk

import android.content.Context
import android.content.pm.PackageManager
import java.io.File

/**
 * Runs the lookups behind the root and emulator checks. The Pair answers hold (message, flag),
 * the flag "1" when something was found.
 */
object CommandRunner {

    /** Looks for the binary [name] in each of [folders] (each ending with "/"). */
    fun locate(name: String, folders: MutableList<String>): Pair<String, String> {
        for (folder in folders) {
            val path = folder + name
            if (File(path).exists()) {
                return Pair("$path binary detected!", "1")
            }
        }
        return Pair("$name binary not found", "0")
    }

    /**
     * Looks for each entry on the device: an entry starting with "/" is a file path, any other a
     * package name.
     */
    fun locate(context: Context, entries: List<String>): Pair<String, String> {
        val found = entries.filter { entry ->
            if (entry.startsWith("/")) File(entry).exists() else isInstalled(context, entry)
        }
        return if (found.isEmpty()) {
            Pair("None of ${entries.size} entries found", "0")
        } else {
            Pair("Found: ${found.joinToString(",")}", "1")
        }
    }

    /** The system property lines ("[name]: [value]"), or null when getprop gives nothing. */
    fun propLines(): Iterable<String>? = outputLines("getprop")

    /** The mount table lines ("device on path type fs (options)"), or null when unreadable. */
    fun mountLines(): Iterable<String>? = outputLines("mount")

    /**
     * Runs each (command, part) and flags the first command whose output contains its part.
     */
    fun runCommands(context: Context, commands: List<Pair<String, String>>): Pair<String, String> {
        for ((command, part) in commands) {
            val output = ShellExec.exec(command, false).stdout ?: ""
            if (output.contains(part)) {
                return Pair("$command gives $output: Emulator detected!", "1")
            }
        }
        return Pair("${context.packageName}: ${commands.size} property commands clean", "0")
    }

    private fun outputLines(command: String): List<String>? {
        val result = ShellExec.exec(command, false)
        if (result.exitCode != 0 || result.stdout.isNullOrEmpty()) return null
        return result.stdout.split("\n").filter { it.isNotBlank() }
    }

    private fun isInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
