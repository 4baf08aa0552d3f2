package com.lanrato.riversdk.core.net.host.dr.model;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 * One API host (a second-level domain such as "api-primary.example") with its priority
 * (9 main, 6 backup, -1 brand host), its count of failed requests since the last success, and
 * whether a host-upgrade request to it last worked. Two HostInfos are equal when their hosts are.
 */
public class HostInfo {

    /** After this many failures in a row a host is no longer available. */
    public static final int MAX_FAILED_TIMES = 3;

    private static final int MAIN_PRIORITY = 9;
    private static final Pattern HOST_NAME = Pattern.compile(
            "^(?=.{1,253}$)([a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z][a-zA-Z0-9-]{0,61}[a-zA-Z0-9]$");

    private final String host;
    private int hostPriority;
    private int failedTimes;
    private boolean upgradeWorks = true;

    public HostInfo(int priority, String host) {
        this.hostPriority = priority;
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public boolean isMainHost() {
        return hostPriority >= MAIN_PRIORITY;
    }

    public synchronized boolean isAvailable() {
        return failedTimes < MAX_FAILED_TIMES;
    }

    public synchronized boolean canUseHostUpgrae() {
        return upgradeWorks;
    }

    public synchronized void markHostUpgraeStatus(boolean success) {
        upgradeWorks = success;
    }

    public synchronized int getHostPriority() {
        return hostPriority;
    }

    public synchronized void setHostPriority(int priority) {
        hostPriority = priority;
    }

    public synchronized void resetFailedTimes() {
        failedTimes = 0;
    }

    public synchronized void incrementFailedTimes() {
        failedTimes++;
    }

    public synchronized int getFailedTimes() {
        return failedTimes;
    }

    /** A host name of two or more labels, e.g. "api-backup.example". */
    public boolean isValidHost() {
        return host != null && HOST_NAME.matcher(host).matches();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HostInfo)) return false;
        return Objects.equals(host, ((HostInfo) o).host);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(host);
    }

    @Override
    public String toString() {
        return "HostInfo{host=" + host + ", priority=" + hostPriority + ", failedTimes=" + failedTimes
                + ", upgradeWorks=" + upgradeWorks + '}';
    }
}
