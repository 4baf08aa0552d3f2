/*
 * Stores the API hosts as one JSON array string of host, priority and failedTimes objects, and the
 * brand host as a plain string. Each method fetches the preferences afresh through prefs(). With
 * no context, loads give an empty map or null and saves return early. Loaded hosts come back in
 * stored order, keyed by host name.
 */
package com.lanrato.riversdk.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the API hosts (with priority and failure count) and the brand host in the
 * SharedPreferences "riversdk_hosts", so that an upgrade or a switch outlives a restart.
 * Without an application context nothing is loaded or saved.
 */
public class HostStorage {

    private static final String PREFS = "riversdk_hosts";
    private static final String KEY_API_HOSTS = "api_hosts";
    private static final String KEY_BRAND_HOST = "brand_host";

    public HostStorage() {
    }

    private SharedPreferences prefs() {
        Context context = RiverSDKApplicationProxy.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public Map<String, HostInfo> loadApiHosts() {
        Map<String, HostInfo> hosts = new LinkedHashMap<>();
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return hosts;
        }
        try {
            // The "[]" default makes a list that was never saved load as an empty map.
            JSONArray array = new JSONArray(prefs.getString(KEY_API_HOSTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                HostInfo info = new HostInfo(item.getInt("priority"), item.getString("host"));
                // The count is replayed as increments: a stored failedTimes of 3 gives three
                // calls, and a missing key reads as 0, so there are none.
                for (int f = item.optInt("failedTimes"); f > 0; f--) {
                    info.incrementFailedTimes();
                }
                hosts.put(info.getHost(), info);
            }
        } catch (JSONException e) {
            // One bad entry, such as one missing its host, discards the whole list rather than
            // returning part of it.
            hosts.clear();
        }
        return hosts;
    }

    public void saveApiHosts(Collection<HostInfo> hosts) {
        SharedPreferences prefs = prefs();
        if (prefs == null || hosts == null) {
            return;
        }
        JSONArray array = new JSONArray();
        try {
            for (HostInfo info : hosts) {
                array.put(new JSONObject().put("host", info.getHost()).put("priority", info.getHostPriority())
                        .put("failedTimes", info.getFailedTimes()));
            }
        } catch (JSONException e) {
            // Nothing is written in this case, so the earlier stored list stays.
            return;
        }
        // The new array replaces the old value whole, so hosts absent from the collection drop out
        // of storage.
        prefs.edit().putString(KEY_API_HOSTS, array.toString()).apply();
    }

    public String loadBrandHost() {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(KEY_BRAND_HOST, null);
    }

    public void saveBrandHost(String host) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // Saving null removes the key, so the next load returns null.
            prefs.edit().putString(KEY_BRAND_HOST, host).apply();
        }
    }
}
