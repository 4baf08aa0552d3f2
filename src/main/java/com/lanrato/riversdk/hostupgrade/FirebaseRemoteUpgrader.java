/*
 * Reads signed backup domains from Firebase Remote Config and hands them to the shared parsers.
 * upgrade first looks up a key specific to the current server URL and falls back to the plain
 * reserveDomain key when that value is empty. The chosen string is parsed as a JSON object whose
 * innerDomain and domain arrays become hosts.
 */
package com.lanrato.riversdk.hostupgrade;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;
import com.lanrato.riversdk.StringUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 备用域名升级接口，从FireBaseConfig中获取
 * reserveDomain格式：
 * {
 * "innerDomain":[
 * {
 * "domain":"...",
 * "sign":"..."
 * }],
 * "domain":[
 * {
 * "domain":"...",
 * "sign":"..."
 * }]
 * }
 */
public class FirebaseRemoteUpgrader extends AbstractDomainUpgrader<FirebaseRemoteConfig> {

    private static final String TAG = "FirebaseRCUpgradeServic";
    private static final String RESERVE_DOMAIN_KEY = "reserveDomain";

    private String reserveDomainKey() {
        // Dots are stripped from the server URL, so a URL of a.b.c gives the key
        // reserveDomain_abc.
        return RESERVE_DOMAIN_KEY + "_" + SDKInformation.getInstance().getServerUrl().replace(".", "");
    }

    @Override
    public List<HostInfo> upgrade(FirebaseRemoteConfig remoteConfig, String signSecretKey) {
        LogHelper.d("FirebaseRCUpgradeService", "upgrade config=" + remoteConfig);

        String reserveDReal = remoteConfig == null ? "" : remoteConfig.getString(reserveDomainKey());
        String reserveDomain = remoteConfig == null ? "" : remoteConfig.getString(RESERVE_DOMAIN_KEY);

        if (!StringUtils.isNotEmpty(reserveDReal)){
            reserveDReal = reserveDomain;
        }

        // A null config leaves both values empty, so it ends here with an empty list.
        if (StringUtils.isEmpty(reserveDReal)) {
            return new ArrayList<>();
        }

        List<HostInfo> backupHosts = new ArrayList<>();
        try {
            // If the string is not a JSON object, parsing fails before anything is added and the
            // list comes back empty; inner hosts are always added ahead of brand hosts.
            JSONObject jReserveDomain = new JSONObject(reserveDReal);

            // 添加独立域名
            backupHosts.addAll(parseInnerDomains(jReserveDomain.optJSONArray("innerDomain"), signSecretKey));

            // 添加品牌域名
            backupHosts.addAll(parseBrandDomains(jReserveDomain.optJSONArray("domain"), signSecretKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return backupHosts;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
