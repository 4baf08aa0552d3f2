/*
 * Each failed request is stored as a JSON object appended to an array under its kind, and all
 * kinds share one JSON object string in the preferences. One saved entity per kind sits beside it
 * under a "saved_"-prefixed entry. A single lazily created instance is used, and init must run
 * first to supply the reporter, since flush does nothing without one. Storage works even without
 * init, because prefs() then takes the context from RiverSDKApplicationProxy. Every
 * read-modify-write of the stored JSON runs under the instance lock, while the upload runs outside
 * it, guarded by the flushing flag, and on success dropSent trims only what that upload carried.
 */
package com.lanrato.riversdk.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.callback.ResultCallback2;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.encrypt.utils.NetEncryptUtils;
import com.lanrato.riversdk.netencrypt.NetEncryptConfig;
import com.lanrato.riversdk.report.DatastoreReporter;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps request data that could not reach the server (enter-server and create-character reports)
 * and other offline data (the last login) in the SharedPreferences "riversdk_offline_cache", so
 * nothing is lost across restarts. flush() sends the failed requests kept so far through the
 * DatastoreReporter as one payload, {"<key>":[{field:value,...},...]}, encrypted as
 * base64(AES(JSON, NetEncryptConfig.getAesKey())); the sent entries are dropped once the server
 * took them. init flushes what an earlier run kept.
 */
public class CacheManager {

    private static final String TAG = "CacheManager";
    private static final String PREFS = "riversdk_offline_cache";
    private static final String KEY_REQUESTS = "failed_requests";
    private static final String KEY_SAVED = "saved_";

    /**
     * Volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile CacheManager instance;

    private Context context;
    private DatastoreReporter reporter;
    /**
     * True from the moment a flush takes its payload until the reporter answers or encryption
     * fails; while it is set, further flush calls return at once, so one batch is never uploaded
     * twice in parallel.
     */
    private volatile boolean flushing;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context, DatastoreReporter reporter) {
        // The application context is kept so the singleton does not hold on to an activity.
        this.context = context == null ? null : context.getApplicationContext();
        this.reporter = reporter;
        flush();
    }

    private SharedPreferences prefs() {
        // When no context is known yet this returns null, and every caller then does nothing or
        // returns an empty result.
        if (context == null) {
            context = com.lanrato.riversdk.core.RiverSDKApplicationProxy.getContext();
        }
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Keeps a request that failed, under its kind, to be sent later by flush. */
    public synchronized void cacheRequest(String key, RequestEntity entity) {
        SharedPreferences prefs = prefs();
        if (prefs == null || key == null || entity == null) {
            return;
        }
        try {
            // The whole store is read, appended to and rewritten each time, so a duplicate request
            // is kept twice. A stored text that is not JSON makes this throw, and the request is
            // dropped with only a log line.
            JSONObject all = new JSONObject(prefs.getString(KEY_REQUESTS, "{}"));
            JSONArray list = all.optJSONArray(key);
            if (list == null) {
                list = new JSONArray();
                all.put(key, list);
            }
            list.put(toJson(entity));
            prefs.edit().putString(KEY_REQUESTS, all.toString()).apply();
            LogHelper.i(TAG, "cacheRequest " + key + ", kept " + list.length());
        } catch (JSONException e) {
            LogHelper.e(TAG, "cacheRequest " + key + " failed: " + e);
        }
    }

    /** The failed requests kept under a kind, oldest first. */
    public synchronized JSONArray getCachedRequests(String key) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return new JSONArray();
        }
        try {
            JSONArray list = new JSONObject(prefs.getString(KEY_REQUESTS, "{}")).optJSONArray(key);
            return list == null ? new JSONArray() : list;
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** Keeps the latest data of a kind (e.g. the last login), replacing the one before. */
    public synchronized void save(String key, RequestEntity entity) {
        SharedPreferences prefs = prefs();
        if (prefs == null || key == null) {
            return;
        }
        // A null entity clears the kind, so get then returns null for it.
        if (entity == null) {
            prefs.edit().remove(KEY_SAVED + key).apply();
        } else {
            prefs.edit().putString(KEY_SAVED + key, toJson(entity).toString()).apply();
        }
    }

    /** The data last saved under a kind, or null. */
    public synchronized RequestEntity get(String key) {
        SharedPreferences prefs = prefs();
        String text = prefs == null ? null : prefs.getString(KEY_SAVED + key, null);
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            RequestEntity entity = new RequestEntity();
            java.util.Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                // Each field comes back as a string through optString, whatever JSON type it had.
                entity.put(k, json.optString(k));
            }
            return entity;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Sends the kept failed requests through the reporter, once at a time. */
    public void flush() {
        final String payload;
        synchronized (this) {
            SharedPreferences prefs = prefs();
            if (reporter == null || prefs == null || flushing) {
                return;
            }
            payload = prefs.getString(KEY_REQUESTS, "{}");
            // After dropSent has removed everything it writes "{}", which stops here, so an empty
            // store starts no upload.
            if ("{}".equals(payload)) {
                return;
            }
            // The flag is set inside the lock together with the check above, so two callers can
            // never both pass it.
            flushing = true;
        }
        String encrypted;
        try {
            encrypted = new String(NetEncryptUtils.base64Encode(NetEncryptUtils.encryptAES(
                    payload.getBytes(StandardCharsets.UTF_8), NetEncryptConfig.getAesKey())), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            // The flag is cleared so a later flush can retry the same entries.
            LogHelper.e(TAG, "flush, can't encrypt: " + e);
            flushing = false;
            return;
        }
        reporter.reportOfflineDatum(context, encrypted, new ResultCallback2<String>() {
            @Override
            public void onSuccess(int statusCode, String result) {
                // Entries are dropped before the flag is cleared, so a flush started right after
                // reads the trimmed store and does not resend them. On failure or error nothing is
                // dropped, and the next flush sends the same entries again plus any new ones.
                dropSent(payload);
                flushing = false;
                LogHelper.i(TAG, "flush done");
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                flushing = false;
                LogHelper.w(TAG, "flush refused: " + errorMsg);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                flushing = false;
                LogHelper.w(TAG, "flush failed: " + errorMsg);
            }
        });
    }

    /** Removes the sent entries, keeping any cached while the upload ran. */
    private synchronized void dropSent(String sentPayload) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        try {
            JSONObject sent = new JSONObject(sentPayload);
            JSONObject now = new JSONObject(prefs.getString(KEY_REQUESTS, "{}"));
            JSONObject left = new JSONObject();
            java.util.Iterator<String> keys = now.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray list = now.getJSONArray(key);
                JSONArray sentList = sent.optJSONArray(key);
                // cacheRequest only appends, so the first N entries under a kind are the N that
                // were sent. For example, if 2 "enter" entries were sent and 3 are kept now, i
                // starts at 2 and only the third stays.
                int skip = sentList == null ? 0 : sentList.length();
                JSONArray rest = new JSONArray();
                for (int i = skip; i < list.length(); i++) {
                    rest.put(list.get(i));
                }
                // Kinds with nothing left are omitted, so a fully sent store becomes "{}".
                if (rest.length() > 0) {
                    left.put(key, rest);
                }
            }
            prefs.edit().putString(KEY_REQUESTS, left.toString()).apply();
        } catch (JSONException e) {
            // A store that cannot be parsed is dropped whole rather than resent.
            prefs.edit().remove(KEY_REQUESTS).apply();
        }
    }

    private static JSONObject toJson(Map<String, String> entity) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : entity.entrySet()) {
            try {
                // Null values are written as empty strings, so get returns "" for them.
                json.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            } catch (JSONException ignored) {
                // keys are never null here
            }
        }
        return json;
    }
}
