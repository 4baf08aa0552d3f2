package com.lanrato.riversdk.core.net.host.dr.model;

import com.lanrato.riversdk.listener.HostChangeListener;

/** Host failover and upgrade, as the rest of the SDK sees it. */
public interface HostDRService {

    void addListener(HostChangeListener listener);

    void removeListener(HostChangeListener listener);

    /** Takes a host-upgrade answer (the server's JSONObject or a remote config) and applies it. */
    <T> void requestHostUpgrade(T request);

    /** The link with its SDK host replaced by the brand host where that function uses it. */
    String replaceWebLink2BrandHost(String url);
}
