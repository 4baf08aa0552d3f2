/*
 * Builds eighteen named signals on each call from Build fields, display metrics, the default
 * locale and time zone, and DeviceInfo, and tags each with a legacy group. Four of them carry
 * UNIQUE stability and fourteen carry STABLE; the level passed in decides whether the UNIQUE ones
 * are dropped.
 */
package com.lanrato.riversdk.fingerprinting

import android.content.Context
import android.os.Build
import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.signal_providers.StabilityLevel
import com.lanrato.riversdk.DeviceInfo
import com.lanrato.riversdk.fingerprinting.FingerprintSignal.Group
import java.util.Locale
import java.util.TimeZone

/**
 * The device values a fingerprint is hashed from. STABLE gives the values fixed by the device
 * and its system; UNIQUE adds those that also tell apart devices of one model (Android ID,
 * memory, language, time zone).
 */
class FingerprintSignalsProvider(private val context: Context) {

    fun collect(version: Fingerprinter.Version, stabilityLevel: StabilityLevel): List<FingerprintSignal<*>> {
        // displayMetrics reflects the current configuration, so the width and height values can
        // swap when the orientation changes.
        val metrics = context.resources.displayMetrics
        val unique = StabilityLevel.UNIQUE
        // Nullable Build strings become "", so text() never prints null. Numbers keep their type;
        // for example, a width of 1080 prints as "screenWidth=1080;". Entries with no stability
        // argument default to STABLE.
        val all = listOf<FingerprintSignal<*>>(
            FingerprintSignal("brand", Build.BRAND ?: "", group = Group.DEVICE),
            FingerprintSignal("manufacturer", Build.MANUFACTURER ?: "", group = Group.DEVICE),
            FingerprintSignal("model", Build.MODEL ?: "", group = Group.DEVICE),
            FingerprintSignal("device", Build.DEVICE ?: "", group = Group.DEVICE),
            FingerprintSignal("androidId", DeviceInfo.getAndroidId(context) ?: "", unique, Group.DEVICE),
            FingerprintSignal("screenWidth", metrics.widthPixels, group = Group.SCREEN),
            FingerprintSignal("screenHeight", metrics.heightPixels, group = Group.SCREEN),
            FingerprintSignal("screenDensity", metrics.densityDpi, group = Group.SCREEN),
            FingerprintSignal("sdkInt", Build.VERSION.SDK_INT, group = Group.SYSTEM),
            FingerprintSignal("osRelease", Build.VERSION.RELEASE ?: "", group = Group.SYSTEM),
            FingerprintSignal("buildFingerprint", Build.FINGERPRINT ?: "", group = Group.SYSTEM),
            FingerprintSignal("language", Locale.getDefault().toLanguageTag(), unique, Group.SYSTEM),
            FingerprintSignal("timeZone", TimeZone.getDefault().id, unique, Group.SYSTEM),
            FingerprintSignal("board", Build.BOARD ?: "", group = Group.HARDWARE),
            FingerprintSignal("hardware", Build.HARDWARE ?: "", group = Group.HARDWARE),
            FingerprintSignal("abis", Build.SUPPORTED_ABIS.joinToString(","), group = Group.HARDWARE),
            FingerprintSignal("cores", DeviceInfo.getCpuCoreCount(), group = Group.HARDWARE),
            FingerprintSignal("totalMemory", DeviceInfo.getTotalMemory(context) ?: "", unique, Group.HARDWARE),
        )
        // Only STABLE filters. UNIQUE, or any other level, returns the full list in the order
        // written above.
        return if (stabilityLevel == StabilityLevel.STABLE) {
            all.filter { it.stability == StabilityLevel.STABLE }
        } else {
            all
        }
    }
}
