/*
 * Turns JSON arrays of signed domain entries into sets of HostInfo for the concrete upgraders,
 * which call parseInnerDomains and parseBrandDomains on the two arrays of one payload. Both
 * parsers keep only entries that pass isValidDomain, where the entry's sign must equal
 * SignUtils2.hash(SignUtils2.hash(domain) + signSecretKey). An entry lacking either field is
 * dropped. The first accepted inner domain gets type 9 and later ones 6, while every brand domain
 * gets type -1.
 */
package com.lanrato.riversdk.hostupgrade;

import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;
import com.lanrato.riversdk.SignUtils2;
import com.lanrato.riversdk.upgrade.DomainUpgrader;
import com.lanrato.riversdk.StringUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽象域名获取方法，组装
 */
public abstract class AbstractDomainUpgrader<T> implements DomainUpgrader<T> {

    protected Set<HostInfo> parseInnerDomains(JSONArray jInnerDomains, String signSecretKey) {
        if (jInnerDomains == null || jInnerDomains.length() == 0) {
            return new HashSet<>();
        }

        Set<HostInfo> result = new HashSet<>();
        JSONObject dInfo;
        try {
            int length = jInnerDomains.length();
            String domain;
            boolean isFirstHost = true;
            for (int i = 0; i < length; i++) {
                dInfo = jInnerDomains.getJSONObject(i);
                if (isValidDomain(dInfo, signSecretKey)) {
                    // 第一个有效域名类型为9，其余为6
                    int type;
                    // The flag flips only on an accepted entry, so if entries 0 and 1 fail the
                    // check and entry 2 passes, entry 2 still gets type 9.
                    if (isFirstHost) {
                        type = 9;
                        isFirstHost = false;
                    } else {
                        type = 6;
                    }
                    domain = dInfo.optString("domain");
                    result.add(new HostInfo(type, domain));
                }
            }
        } catch (JSONException e) {
            // A non-object element throws from getJSONObject and stops the loop here; hosts
            // accepted before it are still returned.
            e.printStackTrace();
        }

        return result;
    }

    protected Set<HostInfo> parseBrandDomains(JSONArray jBrandDomains, String signSecretKey) {
        if (jBrandDomains == null || jBrandDomains.length() == 0) {
            return new HashSet<>();
        }

        Set<HostInfo> result = new HashSet<>();
        JSONObject dInfo;
        String domain;
        try {
            int length = jBrandDomains.length();
            for (int i = 0; i < length; i++) {
                dInfo = jBrandDomains.getJSONObject(i);
                if (isValidDomain(dInfo, signSecretKey)) {
                    domain = dInfo.optString("domain");
                    result.add(new HostInfo(-1, domain));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    private boolean isValidDomain(JSONObject dInfo, String signSecretKey) {
        if (dInfo == null) {
            return false;
        }
        String domain = dInfo.optString("domain");
        String sign = dInfo.optString("sign");
        // optString yields an empty string for a missing key, which the emptiness checks reject
        // before any hashing.
        return StringUtils.isNotEmpty(domain)
                && StringUtils.isNotEmpty(sign)
                && sign.equals(SignUtils2.hash(SignUtils2.hash(domain) + signSecretKey));
    }
}
