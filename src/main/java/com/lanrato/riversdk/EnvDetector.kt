package com.lanrato.riversdk

import com.lanrato.riversdk.CheckResult

/**
 * Each result pairs a message with a flag string.
 */
interface EnvDetector {
    /**
     * 存储路径
     */
    fun storagePathResult(): CheckResult

    /**
     * 是否存在多个起源包名的 package
     */
    fun originPackageResult(): CheckResult


    /**
     * 私有文件路径
     */
    fun privateFilePathResult(): CheckResult

    /**
     * 获取设备上是否有相同 uid 的 package，有 uid 复用
     */
    fun sameUidResult(): CheckResult
}
