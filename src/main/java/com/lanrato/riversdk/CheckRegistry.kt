/*
 * Builds the list of root-related checks for a fingerprint version from one RootDetector. Each
 * check is a lazy property, so its detector method runs only on the first read and the result is
 * then reused for the life of this registry. getChecks pairs every check key with a lambda that
 * reads the property and passes both to CheckFactory.create, keeping the results that are not
 * null.
 */
package com.lanrato.riversdk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.riversdk.CheckFactory
import com.lanrato.riversdk.CheckResult
import com.lanrato.riversdk.SecurityCheck

class CheckRegistry(
    private val rootDetector: RootDetector
) {
    val probeCheck: ProbeCheck by lazy { ProbeCheck(rootDetector.probe()) }
    val suCheck: SuCheck by lazy { SuCheck(rootDetector.su()) }

    val kernelCheck: KernelCheck by lazy { KernelCheck(rootDetector.kernel()) }
    val potDangerousAppsCheck: PotDangerousAppsCheck by lazy {
        PotDangerousAppsCheck(rootDetector.potDangerousApps())
    }
    val buildTagsCheck: BuildTagsCheck by lazy {
        BuildTagsCheck(rootDetector.buildTags())
    }

    val sysPathPermissionsCheck: SysPathPermissionsCheck by lazy {
        SysPathPermissionsCheck(rootDetector.sysPathPermissions())
    }

    val dangerousPropsCheck: DangerousPropsCheck by lazy {
        DangerousPropsCheck(rootDetector.dangerousProps())
    }

    val busyBoxCheck: BusyBoxCheck by lazy {
        BusyBoxCheck(rootDetector.busyBox())
    }


    fun getChecks(version: Fingerprinter.Version): List<SecurityCheck<CheckResult>> {
        // Lambdas instead of values leave the lazy properties unread here, so a detector runs only
        // if CheckFactory.create invokes its lambda.
        val supportedChecks = listOf(
            KernelCheck.key() to { kernelCheck },
            PotDangerousAppsCheck.checkKey to { potDangerousAppsCheck },
            BuildTagsCheck.checkKey to { buildTagsCheck },
            DangerousPropsCheck.checkKey to { dangerousPropsCheck },
            BusyBoxCheck.checkKey to { busyBoxCheck },
            ProbeCheck.key() to { probeCheck },
            SuCheck.key() to { suCheck },
            SysPathPermissionsCheck.checkKey to { sysPathPermissionsCheck },
        )
        // Only V_101 provides checks; other versions yield none
        return when (version) {
            // mapNotNull drops every key whose factory call yields null, so fewer than the eight
            // listed checks may come back.
            Fingerprinter.Version.V_101 -> supportedChecks.mapNotNull { (key, factory) ->
                CheckFactory.create(version, key, factory)
            }

            else -> emptyList()
        }
    }
}
