/*
 * Decides whether the app runs on an emulator, one signal at a time, and returns each verdict as a
 * CheckResult holding a message and a flag, "1" for detected or "0" otherwise. Most checks read a
 * build value through the injected BuildInfoProvider, lowercase it and test it against a signature
 * list from EmulatorSignatures through matchesAny. The other checks look for files, resolve
 * intents, or count sensors, system features or command output. Nearly every check runs inside
 * SafeRunner.safely or safelyWithTimeout and falls back to DefaultResults' unknown result when the
 * block yields no value. The fields are read-only, so the checks can be called in any order.
 */
package com.lanrato.riversdk

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.CommandRunner
import com.lanrato.riversdk.SafeRunner
import com.lanrato.riversdk.BuildInfoProvider
import com.lanrato.riversdk.DefaultResults
import com.lanrato.riversdk.EmulatorSignatures
import com.lanrato.riversdk.CheckResult
import com.lanrato.riversdk.GooglePlayUtils
import java.io.File

/**
 * context serves the package manager, sensor and intent queries. osBuildProvider supplies every
 * build value except the fingerprint, which is read from Build directly.
 */
class EmulatorDetector(
    private val context: Context,
    private val osBuildProvider: BuildInfoProvider
) :
    EmulatorChecker {
    /**
     * Log tag, used only by the debug lines of the two intent checks.
     */
    private val tag = "EmulatorDetector"
    /**
     * Flags the board when its lowercased value contains any board signature. If the list holds
     * "abc", board "XAbcY" lowers to "xabcy" and matches. The detected message shows the lowered
     * value; the unknown message shows the raw one.
     */
    override fun checkBoard(): CheckResult = SafeRunner.safelyWithTimeout {
        val keyWord = "Board"
        val board = osBuildProvider.board()
        val loweredBoard = board.lowercase()
        if (matchesAny(EmulatorSignatures.SignatureList.boardNames(), loweredBoard)) {
            CheckResult("$keyWord[$loweredBoard] check: Emulator detected!", "1")
        } else {
            CheckResult("$keyWord[$board] check: Unknown", "0")
        }
    }.getOrDefault(DefaultResults.CheckResults.unknown())

    /**
     * Unlike checkBoard, the unknown branch here says "Emulator unknown !" rather than "Unknown".
     */
    override fun checkHardware(): CheckResult = SafeRunner.safelyWithTimeout {
        val keyWord = "Hardware"
        val hardware = osBuildProvider.hardware()
        val loweredHardware = hardware.lowercase()
        val signatures = EmulatorSignatures.SignatureList
        when {
            // An exact match on the lowered value is tried first, so only lowercase list entries
            // can hit here. The fragment test below catches any value that merely contains a
            // signature.
            signatures.hardwareNames().contains(loweredHardware) ->
                CheckResult("$keyWord[$loweredHardware] check: Emulator detected!", "1")

            matchesAny(signatures.hardwareFragments(), loweredHardware) ->
                CheckResult("$keyWord[$loweredHardware] check: Emulator detected!", "1")

            else ->
                CheckResult("$keyWord[$hardware] check: Emulator unknown !", "0")
        }
    }.getOrDefault(DefaultResults.CheckResults.unknown())

    /**
     * Same two-step test as checkHardware: an exact name match first, then a fragment match.
     */
    override fun checkManufacturer(): CheckResult = SafeRunner.safelyWithTimeout {
        val keyWord = "Manufacturer"
        val manufacturer = osBuildProvider.manufacturer()
        val loweredManufacturer = manufacturer.lowercase()
        val signatures = EmulatorSignatures.SignatureList
        when {
            // This exact test uses the raw manufacturer, not the lowered one, so it hits only when
            // the case matches the list entry. A case mismatch can still be caught by the lowered
            // fragment test below.
            signatures.manufacturerNames().contains(manufacturer) ->
                CheckResult(
                    "$keyWord[$loweredManufacturer] check: Emulator detected!",
                    "1"
                )

            matchesAny(signatures.manufacturerFragments(), loweredManufacturer) ->
                CheckResult(
                    "$keyWord[$loweredManufacturer] check: Emulator detected!",
                    "1"
                )

            else ->
                CheckResult("$keyWord[$manufacturer] check: Unknown", "0")
        }
    }.getOrDefault(DefaultResults.CheckResults.unknown())

    /**
     * Substring test of the lowered model against the model signatures. A blank model never
     * matches.
     */
    override fun checkModel(): CheckResult = SafeRunner.safelyWithTimeout {
        val keyWord = "Model"
        val model = osBuildProvider.model()
        val loweredModel = model.lowercase()
        if (matchesAny(EmulatorSignatures.SignatureList.modelNames(), loweredModel)) {
            CheckResult("$keyWord[$loweredModel] check: Emulator detected!", "1")
        } else {
            CheckResult("$keyWord[$model] check: Unknown", "0")
        }
    }.getOrDefault(DefaultResults.CheckResults.unknown())

    /**
     * Substring test of the lowered bootloader against the bootloader signatures.
     */
    override fun checkBootloader(): CheckResult = SafeRunner.safelyWithTimeout {
        val keyWord = "Bootloader"
        val bootloader = osBuildProvider.bootloader()
        val loweredBootloader = bootloader.lowercase()
        if (matchesAny(EmulatorSignatures.SignatureList.bootloaderNames(), loweredBootloader)) {
            CheckResult("$keyWord[$loweredBootloader] check: Emulator detected!", "1")
        } else {
            CheckResult("$keyWord[$bootloader] check: Unknown", "0")
        }
    }.getOrDefault(DefaultResults.CheckResults.unknown())

    override fun checkFingerprint(): CheckResult = SafeRunner.safelyWithTimeout {
        val keyWord = "Fingerprint"
        // Read from Build directly, so a substituted BuildInfoProvider does not affect this check.
        val fingerprint = Build.FINGERPRINT
        val loweredFingerprint = fingerprint.lowercase()
        if (matchesAny(EmulatorSignatures.SignatureList.fingerprintNames(), loweredFingerprint)) {
            CheckResult("$keyWord[$loweredFingerprint] check: Emulator detected!", "1")
        } else {
            CheckResult("$keyWord[$fingerprint] check: Unknown", "0")
        }
    }.getOrDefault(DefaultResults.CheckResults.unknown())

    /**
     * Substring test of the lowered baseband against the baseband signatures.
     */
    override fun checkBaseband(): CheckResult = SafeRunner.safelyWithTimeout {
        val keyWord = "BaseBand"
        val baseband = osBuildProvider.baseband()
        val loweredBaseband = baseband.lowercase()
        if (matchesAny(EmulatorSignatures.SignatureList.basebandNames(), loweredBaseband)) {
            CheckResult("$keyWord[$loweredBaseband] check: Emulator detected!", "1")
        } else {
            CheckResult("$keyWord[$baseband] check: Unknown", "0")
        }
    }.getOrDefault(DefaultResults.CheckResults.unknown())

    /**
     * Substring test of the lowered platform against the platform signatures.
     */
    override fun checkPlatform(): CheckResult = SafeRunner.safelyWithTimeout {
        val keyWord = "Platform"
        val platform = osBuildProvider.platform()
        val loweredPlatform = platform.lowercase()
        if (matchesAny(EmulatorSignatures.SignatureList.platformNames(), loweredPlatform)) {
            CheckResult(
                "$keyWord[$loweredPlatform] check: Emulator detected!",
                "1"
            )
        } else {
            CheckResult("$keyWord[$platform] check: Unknown", "0")
        }
    }.getOrDefault(DefaultResults.CheckResults.unknown())

    override fun checkKernelQemu(): CheckResult = SafeRunner.safelyWithTimeout {
        val keyWord = "KernelQemu"
        // Only the exact string "1" flags. Any other value, including an empty one, gives "0".
        if (osBuildProvider.kernelQemuFlag() == "1") {
            CheckResult("$keyWord check: Emulator detected!", "1")
        } else {
            CheckResult("$keyWord check: Emulator unknown !", "0")
        }
    }.getOrDefault(DefaultResults.CheckResults.unknown())

    /**
     * Each suspect entry pairs a comment with null (skipped), a single path or an array of paths.
     * The first entry with any existing path returns, and its comment becomes the message. The
     * check uses safely, not the timeout variant.
     */
    override fun checkSuspectFile(): CheckResult = SafeRunner.safely {
        val keyWord = "SuspectFile"
        val suspects = EmulatorSignatures.SignatureList.suspectFiles()
        for ((comment, entry) in suspects) {
            when (entry) {
                null -> Unit
                is String -> if (fileExists(entry)) {
                    return@safely CheckResult("$comment Emulator detected!", "1")
                }

                is Array<*> -> {
                    // map checks every path in the array before any() reads the results, so all
                    // paths are probed even when the first exists.
                    val resultList = entry.map { part -> Pair(part, fileExists(part as String)) }
                    if (resultList.any { pair -> pair.second }) {
                        return@safely CheckResult("$comment Emulator detected!", "1")
                    }
                }
            }
        }
        // Reached only when no entry had an existing path, including when the list is empty.
        return@safely CheckResult("$keyWord check: Emulator unknown!", "0")
    }.getOrDefault(DefaultResults.CheckResults.unknown())

    /**
     * Same walk as checkSuspectFile, except that each entry is an Intent or an array of Intents.
     * An entry counts when GooglePlayUtils reports a receiver for it.
     */
    override fun checkPkgReceiverIntent(): CheckResult = SafeRunner.safely {
        val keyWord = "PkgReceiverIntent"
        val intents = EmulatorSignatures.SignatureList.pkgReceiverIntents()
        for ((comment, entries) in intents) {
            when (entries) {
                null -> Unit
                is Intent -> {
                    val result =
                        GooglePlayUtils.hasReceiverFor(context, entries)
                    LogHelper.d(tag, "checkPkgReceiverIntentFilter $comment:$result")
                    if (result) {
                        return@safely CheckResult("$comment Emulator detected!", "1")
                    }
                }

                is Array<*> -> {
                    // Each element is cast to Intent and resolved before any() runs. That lets the
                    // log line below list every intent with its result.
                    val resultList = entries.map { intent ->
                        Pair(
                            intent,
                            GooglePlayUtils.hasReceiverFor(
                                context,
                                intent as Intent
                            )
                        )
                    }
                    LogHelper.d(tag, "checkPkgReceiverIntentFilter $comment:${resultList.joinToString()}")
                    if (resultList.any { pair -> pair.second }) {
                        return@safely CheckResult("$comment Emulator detected!", "1")
                    }
                }
            }
        }
        return@safely CheckResult("$keyWord check: Emulator unknown!", "0")
    }.getOrDefault(DefaultResults.CheckResults.unknown())

    /**
     * Mirrors checkPkgReceiverIntent, but asks GooglePlayUtils whether an activity resolves each
     * intent.
     */
    override fun checkPkgActivityIntent(): CheckResult = SafeRunner.safely {
        val keyWord = "PkgActivityIntent"
        val intents = EmulatorSignatures.SignatureList.pkgActivityIntents()
        for ((comment, entries) in intents) {
            when (entries) {
                null -> Unit
                is Intent -> {
                    val result =
                        GooglePlayUtils.hasActivityFor(context, entries)
                    LogHelper.d(tag, "checkPkgActivityIntentFilter $comment:$result")
                    if (result) {
                        return@safely CheckResult("$comment Emulator detected!", "1")
                    }
                }

                is Array<*> -> {
                    // Every intent in the array is resolved first, so the log shows all results,
                    // not only the first hit.
                    val resultList = entries.map { intent ->
                        Pair(
                            intent,
                            GooglePlayUtils.hasActivityFor(
                                context,
                                intent as Intent
                            )
                        )
                    }
                    LogHelper.d(tag, "checkPkgActivityIntentFilter $comment:${resultList.joinToString()}")
                    if (resultList.any { pair -> pair.second }) {
                        return@safely CheckResult("$comment Emulator detected!", "1")
                    }
                }
            }
        }
        return@safely CheckResult("$keyWord check: Emulator unknown!", "0")
    }.getOrDefault(DefaultResults.CheckResults.unknown())

    /**
     * Not wrapped in SafeRunner, so an exception from the service lookup or the cast reaches the
     * caller instead of becoming the unknown result.
     */
    override fun checkSensorCount(): CheckResult {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensorCount = sensorManager.getSensorList(Sensor.TYPE_ALL).size
        // A device reporting 9 sensors gives "1", while one reporting 10 or more gives "0".
        if (sensorCount < 10) {
            return CheckResult("Sensor count[$sensorCount] less than 10!", "1")
        }
        return CheckResult("Sensor count legal!", "0")
    }

    /**
     * The message and flag come straight from the Pair that CommandRunner returns, so the verdict
     * on the commands is decided there.
     */
    override fun checkSystemProps(): CheckResult = SafeRunner.safely {
        val commands = EmulatorSignatures.SignatureList.checkCommands().toList()
        val result = CommandRunner.runCommands(context, commands)
        CheckResult(result.first, result.second)
    }.getOrDefault(DefaultResults.CheckResults.unknown())

    /**
     * Returns the unknown result without probing anything.
     */
    override fun checkSysFeatures(): CheckResult {
        return DefaultResults.CheckResults.unknown()
    }

    /**
     * Same test as checkKernelQemu, applied to the provider's root flag.
     */
    override fun checkRootQemu(): CheckResult = SafeRunner.safelyWithTimeout {
        val keyWord = "RootQemu"
        if (osBuildProvider.rootQemuFlag() == "1") {
            CheckResult("$keyWord check: Emulator detected!", "1")
        } else {
            CheckResult("$keyWord check: Emulator unknown !", "0")
        }
    }.getOrDefault(DefaultResults.CheckResults.unknown())

    /**
     * Returns "1" for the first listed feature that the package manager reports as missing. "0"
     * needs every feature present, and an empty list also gives "0".
     */
    override fun checkFeatures(): CheckResult = SafeRunner.safely {
        for (feature in EmulatorSignatures.SignatureList.systemFeatures()) {
            if (!context.packageManager.hasSystemFeature(feature)) {
                return@safely CheckResult("Feature[$feature] unsupported!", "1")
            }
        }
        CheckResult("All features supported!", "0")
    }.getOrDefault(DefaultResults.CheckResults.unknown())

    /**
     * Substring test of the lowered product against the product signatures.
     */
    override fun checkProduct(): CheckResult = SafeRunner.safelyWithTimeout {
        val keyWord = "Product"
        val product = osBuildProvider.product()
        val loweredProduct = product.lowercase()
        if (matchesAny(EmulatorSignatures.SignatureList.productNames(), loweredProduct)) {
            CheckResult("$keyWord[$loweredProduct] check: Emulator detected!", "1")
        } else {
            CheckResult("$keyWord[$product] check: Unknown", "0")
        }
    }.getOrDefault(DefaultResults.CheckResults.unknown())

    /**
     * Returns the unknown result without probing anything.
     */
    override fun checkUnsupported(): CheckResult {
        return DefaultResults.CheckResults.unknown()
    }

    /**
     * Matches when the target equals or contains a pattern: pattern "abc" matches target "abc" and
     * target "xabcx".
     */
    private fun matchesAny(values: Array<String>, target: String?): Boolean {
        // A blank value is never treated as a match, so a device with a blank value is not
        // flagged.
        if (values.isEmpty() || target.isNullOrEmpty()) {
            return false
        }
        // The equality test is already covered by contains. An empty pattern in a list would match
        // every non-empty target.
        return values.any { pattern -> pattern == target || target.contains(pattern) }
    }

    /**
     * A null or empty path counts as absent. So does any exception thrown while checking the file,
     * so a path that cannot be inspected never flags.
     */
    private fun fileExists(path: String?): Boolean {
        if (path.isNullOrEmpty()) {
            return false
        }
        return try {
            File(path).exists()
        } catch (_: Exception) {
            false
        }
    }
}
