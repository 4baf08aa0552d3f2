/*
 * Gathers signals that the app runs in a cloned or relocated environment: its files path, its
 * storage path, installed packages that share its package name, and processes that share its uid.
 * Each check runs inside SafeRunner and falls back to DefaultResults when no value comes back.
 * Each result pairs a message with "1" for flagged or "0" for normal. parseUid is used only by
 * sameUidResult, where it turns the cgroup uid into the name matched in ps output.
 */
package com.lanrato.riversdk

import android.content.Context
import android.text.TextUtils
import com.lanrato.riversdk.EmulatorSignatures
import com.lanrato.riversdk.DefaultResults
import com.lanrato.riversdk.CheckResult
import com.lanrato.riversdk.SafeRunner
import com.lanrato.riversdk.ShellExec
import java.io.File
import java.util.Locale

/*
    维度：当前环境是否存在双开应用环境
 */
class AndroidEnvDetector(private val context: Context) : EnvDetector {
    /**
     * 解析出应用的 uid
     */
    private fun parseUid(): String? {
        // Reads the process's own cgroup text through ShellExec; a null or empty stdout means no
        // uid can be derived.
        val uidInfo = ShellExec.exec("cat /proc/self/cgroup", false).stdout
        if (uidInfo.isNullOrEmpty()) {
            return null
        }

        // The last "uid" and "/pid" markers bound the number; without "/pid" the number runs to
        // the end of the text.
        var startI = uidInfo.lastIndexOf("uid")
        val endI = uidInfo.lastIndexOf("/pid")
        if (startI < 0) {
            return null
        }
        val tmpEndI = if (endI > 0) endI else uidInfo.length

        try {
            // Skipping 4 characters passes "uid" and its separator, so ".../uid_10123/pid_4567"
            // yields "10123"; a start past the end makes substring throw, which ends in null.
            startI += 4
            var uid = uidInfo.substring(startI, tmpEndI)
            uid = uid.replace("\n".toRegex(), "")
            if (isNumeric(uid)) {
                // The uid is shifted down by 10000 into the u0_a form, so "10123" becomes
                // "u0_a123".
                return String.format("u0_a%d", uid.toInt() - 10000)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * 私有文件路径
     */
    override fun privateFilePathResult(): CheckResult {
        return SafeRunner.runSafely {
            val path = context.filesDir.path

            // The first signature found anywhere in the path flags the result, and later
            // signatures are not tried.
            EmulatorSignatures.pathSignatures().forEach { signature ->
                if (path.contains(signature)) {
                    return@runSafely CheckResult(
                        "Private file path contains ${signature}",
                        "1"
                    )
                }
            }

            CheckResult(
                "Private file path is normal",
                "0"
            )
        }.getOrDefault(
            DefaultResults.CheckResults.fallback()
        )
    }

    /**
     * 存在相同uid的应用
     */
    override fun sameUidResult(): CheckResult {
        return SafeRunner.runSafely {
            val uid = parseUid()
            // With no derivable uid or no ps output, the check reports "0" rather than flagging.
            if (TextUtils.isEmpty(uid)) {
                return@runSafely CheckResult(
                    "No uid",
                    "0"
                )
            }

            val psResult = ShellExec.exec("ps", false).stdout
            if (TextUtils.isEmpty(psResult)) {
                return@runSafely CheckResult(
                    "No uid",
                    "0"
                )
            }

            val lines =
                psResult.split("\n".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            if (lines.isEmpty()) {
                return@runSafely CheckResult(
                    "No uid",
                    "0"
                )
            }

            var targetCount = 0
            for (line in lines) {
                // A line matches only if one whitespace-separated field equals the uid exactly, so
                // "u0_a12" does not match "u0_a123".
                if (line.trim().split("\\s+".toRegex()).contains(uid!!)) {
                    // The name is the text after the last space, or the whole line if none
                    // precedes it; "u0_a123 4567 ... com.foo" gives "com.foo".
                    var startI = line.lastIndexOf(" ")
                    if (startI > 0) {
                        startI++
                    } else {
                        startI = 0
                    }

                    val name = line.substring(startI, line.length)
                    val path = String.format("/data/data/%s", name, Locale.ROOT)

                    // Only matches whose /data/data directory exists are counted.
                    if (File(path).exists()) {
                        targetCount++
                        continue
                    }
                }
            }

            // One matching process is tolerated; only two or more flag the result.
            if (targetCount > 1) {
                return@runSafely CheckResult(
                    "Has same uid with other package",
                    "1"
                )
            }

            CheckResult(
                "No same uid with other package",
                "0"
            )
        }.getOrDefault(
            DefaultResults.CheckResults.fallback()
        )
    }

    /**
     * 是否有多个起源包名的应用程序
     */
    override fun originPackageResult(): CheckResult {
        return SafeRunner.runSafely {
            val originPkg = context.packageName
            val installedPkgList = context.packageManager.getInstalledPackages(0)
            val list = installedPkgList.filter {
                it.packageName == originPkg
            }

            val count = list.count()
            if (count > 1) {
                return@runSafely CheckResult(
                    "Origin package name is over 1",
                    "1"
                )
            }

            CheckResult(
                "Origin package name is normal",
                "0"
            )
        }.getOrDefault(
            DefaultResults.CheckResults.fallback()
        )
    }

    /**
     * 存储路径
     */
    override fun storagePathResult(): CheckResult {
        return SafeRunner.runSafelyTimed {
            val internalPath = context.filesDir.absolutePath

            val pkgName = context.packageName
            // For package "a.b", "/data/user/0/a.b/files" passes while "/data/user/10/a.b/files"
            // matches neither and is flagged; the message always names p1.
            val p1 = "/data/data/$pkgName/files"
            val p2 = "/data/user/0/$pkgName/files"

            val checkResult = p1 != internalPath && p2 != internalPath
            CheckResult(if (checkResult) "$p1 internal storage path invalid!" else "$p1 internal storage path is normal", if (checkResult) "1" else "0")
        }.getOrDefault(
            DefaultResults.CheckResults.fallback()
        )
    }

    private fun isNumeric(str: String?): Boolean {
        if (str.isNullOrEmpty()) {
            return false
        }

        // Accepts an optional minus sign, digits and an optional decimal part; null or empty input
        // is rejected first.
        val pattern = Regex("-?\\d+(\\.\\d+)?")
        return pattern.matches(str)
    }
}
