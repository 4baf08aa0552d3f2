package com.lanrato.riversdk.support;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Set;

/**
 * Reports host decisions (the host picked, hosts added by an upgrade, switches after failures) to
 * the SDK log under the tag "HostReporter", one line each.
 */
public final class HostReporter {

    private static final String TAG = "HostReporter";

    private HostReporter() {
    }

    public static void reportAvailableHost(String host, Set<String> candidates) {
        LogHelper.i(TAG, "available host=" + host + " candidates=" + candidates);
    }

    public static void reportHostUpgrade(int priority, String host) {
        LogHelper.i(TAG, "upgrade host=" + host + " priority=" + priority);
    }

    public static void reportSwitch(String newHost, String failedHost, int failedTimes) {
        LogHelper.i(TAG, "switch from=" + failedHost + " to=" + newHost + " failedTimes=" + failedTimes);
    }
}
