/*
 * Declares nineteen emulator checks as argument-free methods that each return a CheckResult, so a
 * caller learns the outcome of a check from isDetected() on its result. When a check cannot
 * produce its own answer, the clean, fallback and unknown results in DefaultResults can stand in
 * for it.
 */
package com.lanrato.riversdk

/**
 * Emulator checks; each answers "1" in its result's flag when it finds an emulator sign.
 */
interface EmulatorChecker {
    fun checkBoard(): CheckResult
    fun checkHardware(): CheckResult
    fun checkManufacturer(): CheckResult
    fun checkModel(): CheckResult
    fun checkBootloader(): CheckResult
    fun checkFingerprint(): CheckResult
    fun checkBaseband(): CheckResult
    fun checkPlatform(): CheckResult
    fun checkKernelQemu(): CheckResult
    fun checkSuspectFile(): CheckResult
    fun checkPkgReceiverIntent(): CheckResult
    fun checkPkgActivityIntent(): CheckResult
    fun checkSensorCount(): CheckResult
    fun checkSystemProps(): CheckResult
    fun checkSysFeatures(): CheckResult
    fun checkRootQemu(): CheckResult
    fun checkFeatures(): CheckResult
    fun checkProduct(): CheckResult
    fun checkUnsupported(): CheckResult
}
