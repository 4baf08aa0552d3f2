package com.lanrato.riversdk.upgrade;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;
import com.lanrato.riversdk.hostupgrade.FirebaseRemoteUpgrader;
import com.lanrato.riversdk.hostupgrade.ServerDomainUpgrader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Hands a host-upgrade answer to the upgrader for its kind: the server's JSONObject to
 * ServerDomainUpgrader, a FirebaseRemoteConfig to FirebaseRemoteUpgrader. Anything else, or a
 * disabled upgrader, gives no hosts.
 */
public class HostUpgrader {

    private static final String TAG = "HostUpgrader";

    private final ServerDomainUpgrader serverUpgrader = new ServerDomainUpgrader();
    private final FirebaseRemoteUpgrader remoteUpgrader = new FirebaseRemoteUpgrader();

    public HostUpgrader() {
    }

    public <T> List<HostInfo> upgrade(T request, String signKey) {
        List<HostInfo> hosts = null;
        if (request instanceof JSONObject && serverUpgrader.isEnabled()) {
            hosts = serverUpgrader.upgrade((JSONObject) request, signKey);
        } else if (request instanceof FirebaseRemoteConfig && remoteUpgrader.isEnabled()) {
            hosts = remoteUpgrader.upgrade((FirebaseRemoteConfig) request, signKey);
        } else {
            LogHelper.w(TAG, "no upgrader for " + request);
        }
        return hosts == null ? new ArrayList<HostInfo>() : hosts;
    }
}
