package com.lanrato.riversdk

import android.content.Intent

/**
 * What the root, emulator and multi-app checks look for: binary locations, package names,
 * property values, mount points, file paths and build values known from rooted devices and
 * emulators.
 */
object EmulatorSignatures {

    /** Folders searched for the su and busybox binaries (each ends with "/"). */
    fun binaryFolders(): List<String> = listOf(
        "/data/local/", "/data/local/bin/", "/data/local/xbin/", "/sbin/", "/su/bin/",
        "/system/bin/", "/system/bin/.ext/", "/system/bin/failsafe/", "/system/sd/xbin/",
        "/system/usr/we-need-root/", "/system/xbin/", "/cache/", "/data/", "/dev/",
    )

    /** Root management apps (package names). */
    fun rootAppPackages(): List<String> = listOf(
        "com.noshufou.android.su", "com.noshufou.android.su.elite", "eu.chainfire.supersu",
        "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.yellowes.su",
        "com.topjohnwu.magisk", "com.kingroot.kinguser", "com.kingo.root",
        "com.smedialink.oneclickroot", "com.zhiqupk.root.global", "com.alephzain.framaroot",
    )

    /** Apps that patch other apps or hide root (package names). */
    fun patcherAppPackages(): List<String> = listOf(
        "com.koushikdutta.rommanager", "com.koushikdutta.rommanager.license",
        "com.dimonvideo.luckypatcher", "com.chelpus.lackypatch", "com.ramdroid.appquarantine",
        "com.ramdroid.appquarantinepro", "de.robv.android.xposed.installer",
        "com.saurik.substrate", "com.devadvance.rootcloak", "com.devadvance.rootcloakplus",
        "com.zachspong.temprootremovejb", "com.amphoras.hidemyroot", "com.formyhm.hideroot",
    )

    /** System folders that must not be mounted read-write. */
    fun mountPaths(): List<String> = listOf(
        "/system", "/system/bin", "/system/sbin", "/system/xbin", "/vendor/bin", "/sbin", "/etc",
    )

    /** Parts of an app's private files path that show it runs inside a cloning or virtual app. */
    fun pathSignatures(): List<String> = listOf(
        "/virtual/data/", "com.lbe.parallel", "com.excelliance.dualaid", "com.parallel.space",
        "io.va.exposed", "com.ludashi.dualspace", "com.dual.dualspace", "com.bly.dkplat",
    )

    /** Properties whose value shows a debuggable or insecure system. */
    fun suspiciousProps(): Map<String, String> = linkedMapOf(
        "ro.debuggable" to "1",
        "ro.secure" to "0",
    )

    object SignatureList {
        fun boardNames(): Array<String> = arrayOf("goldfish", "ranchu", "vbox86", "nox", "ttvm")

        fun modelNames(): Array<String> = arrayOf(
            "google_sdk", "emulator", "android sdk built for", "droid4x", "tiantianvm", "andy",
        )

        fun bootloaderNames(): Array<String> = arrayOf("nox", "ttvm")

        fun fingerprintNames(): Array<String> = arrayOf(
            "generic/sdk/generic", "generic_x86/sdk_x86", "vbox86p", "ttvm", "andy", "nox",
        )

        fun basebandNames(): Array<String> = arrayOf("1.0.0.0")

        fun platformNames(): Array<String> = arrayOf("goldfish", "ranchu", "vbox86")

        fun productNames(): Array<String> = arrayOf(
            "sdk_google", "google_sdk", "sdk_x86", "sdk_gphone", "vbox86p", "nox", "ttvm",
        )

        fun hardwareFragments(): Array<String> = arrayOf("goldfish", "ranchu", "vbox86", "nox")

        fun manufacturerFragments(): Array<String> = arrayOf("genymotion", "nox", "tiantian")

        fun hardwareNames(): Set<String> = setOf("goldfish", "ranchu", "vbox86", "nox", "ttvm_x86")

        fun manufacturerNames(): Set<String> = setOf("Genymotion", "unknown", "MIT", "TiantianVM")

        /** (what the file shows, one path or several) */
        fun suspectFiles(): List<Pair<String, Any?>> = listOf(
            "Qemu pipes:" to arrayOf("/dev/socket/qemud", "/dev/qemu_pipe"),
            "Qemu trace:" to "/sys/qemu_trace",
            "Qemu props:" to "/system/bin/qemu-props",
            "Genymotion:" to arrayOf("/dev/socket/genyd", "/dev/socket/baseband_genyd"),
            "Nox:" to arrayOf("/system/bin/nox-prop", "/system/lib/libnoxspeedup.so"),
            "Droid4x:" to "/system/lib/libdroid4x.so",
            "MEmu:" to "/system/bin/microvirt-prop",
            "AndroVM:" to "/system/bin/androVM-prop",
            "BlueStacks:" to "/data/.bluestacks.prop",
        )

        /** (which emulator app, one intent or several) for the broadcast receivers they register */
        fun pkgReceiverIntents(): List<Pair<String, Any?>> = listOf(
            "BlueStacks receiver:" to Intent(Intent.ACTION_BOOT_COMPLETED).setPackage("com.bluestacks.home"),
            "Nox receiver:" to arrayOf(
                Intent(Intent.ACTION_BOOT_COMPLETED).setPackage("com.bignox.app.store.hd"),
                Intent(Intent.ACTION_BOOT_COMPLETED).setPackage("com.vphone.launcher"),
            ),
        )

        /** (which emulator app, one intent or several) for the activities they offer */
        fun pkgActivityIntents(): List<Pair<String, Any?>> = listOf(
            "BlueStacks launcher:" to Intent(Intent.ACTION_MAIN).setPackage("com.bluestacks.appmart"),
            "MEmu launcher:" to Intent(Intent.ACTION_MAIN).setPackage("com.microvirt.launcher"),
        )

        /** (shell command, output part that shows an emulator) */
        fun checkCommands(): List<Pair<String, String>> = listOf(
            "getprop ro.hardware" to "goldfish",
            "getprop ro.hardware" to "ranchu",
            "getprop ro.product.device" to "generic",
        )

        /** Features every phone has and emulators often lack. */
        fun systemFeatures(): List<String> = listOf(
            "android.hardware.telephony",
            "android.hardware.camera",
            "android.hardware.sensor.accelerometer",
        )
    }
}
