/*
 * Supplies eight root-related probe results; CheckRegistry wraps each in its matching check,
 * calling it at most once per registry.
 */
package com.lanrato.riversdk

import com.lanrato.riversdk.CheckResult

interface RootDetector {
    fun probe(): CheckResult
    fun su(): CheckResult
    fun potDangerousApps(): CheckResult
    fun kernel(): CheckResult
    fun sysPathPermissions(): CheckResult
    fun buildTags(): CheckResult
    fun dangerousProps(): CheckResult
    fun busyBox(): CheckResult
}
