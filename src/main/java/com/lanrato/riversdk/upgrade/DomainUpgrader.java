package com.lanrato.riversdk.upgrade;

import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;

import java.util.List;

/** Reads the hosts a host-upgrade source (the server, a remote config) publishes. */
public interface DomainUpgrader<T> {

    /** The hosts whose signature matches signKey; empty when there are none. */
    List<HostInfo> upgrade(T source, String signKey);

    String getName();

    boolean isEnabled();
}
