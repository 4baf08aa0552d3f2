package com.lanrato.riversdk.detect;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.hostdr.HostDRManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Probes a host with an HTTPS HEAD request to its root (through the server setting of
 * HostDRManager when that is set): an answer below 500 means reachable; a server error, or no
 * answer within 3 s, means not.
 */
public class HostChecker {

    private static final String TAG = "HostChecker";

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .followRedirects(false)
            .build();

    public HostChecker() {
    }

    public boolean isReachable(String host) {
        String url = HostDRManager.toServerUrl("https://" + host + "/");
        try (Response response = client.newCall(new Request.Builder().url(url).head().build()).execute()) {
            LogHelper.i(TAG, "isReachable " + host + " -> " + response.code());
            return response.code() < 500;
        } catch (Exception e) {
            LogHelper.i(TAG, "isReachable " + host + " -> " + e);
            return false;
        }
    }
}
