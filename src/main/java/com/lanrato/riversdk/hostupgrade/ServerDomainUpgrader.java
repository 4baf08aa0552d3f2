/*
 * Builds backup hosts from a JSON object the server already delivered, passing its innerDomain and
 * domain arrays to the shared parsers and returning inner hosts ahead of brand hosts.
 */
package com.lanrato.riversdk.hostupgrade;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 备用域名升级接口
 *
 * {
 *   "innerDomain":[
 *     {
 *       "domain":"...",
 *       "sign":"..."
 *     }],
 *   "domain":[
 *     {
 *       "domain":"...",
 *       "sign":"..."
 *     }]
 * }
 */
public class ServerDomainUpgrader extends AbstractDomainUpgrader<JSONObject> {

    private static final String TAG = "ServerUpgradeService";

    @Override
    public List<HostInfo> upgrade(JSONObject jUpgradeDomain, String signSecretKey) {
        LogHelper.d(TAG, "upgrade obj=" + jUpgradeDomain);

        if (jUpgradeDomain == null) {
            return new ArrayList<>();
        }

        // optJSONArray returns null for a missing key, which the parsers turn into an empty set,
        // so either key may be absent; the parsers catch JSON errors themselves.
        List<HostInfo> backupHosts = new ArrayList<>();

        // 添加独立域名
        backupHosts.addAll(parseInnerDomains(jUpgradeDomain.optJSONArray("innerDomain"), signSecretKey));

        // 添加品牌域名
        backupHosts.addAll(parseBrandDomains(jUpgradeDomain.optJSONArray("domain"), signSecretKey));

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
