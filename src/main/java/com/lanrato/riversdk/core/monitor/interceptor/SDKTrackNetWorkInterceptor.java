package com.lanrato.riversdk.core.monitor.interceptor;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.constants.EventName;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tracks the SDK's failed requests as "custom_net_error": a transport failure or an HTTP status
 * of 400 and above, for a URL that starts with an allowed host prefix or whose path ends with an
 * allowed path, unless its path ends with a blocked path. The uploads of tracked events are
 * always blocked, so a failing upload is not tracked again.
 */
public class SDKTrackNetWorkInterceptor implements Interceptor {

    private static final List<String> ALLOW_HOSTS = new CopyOnWriteArrayList<>();
    private static final List<String> ALLOW_PATHS = new CopyOnWriteArrayList<>();
    private static final List<String> BLOCK_PATHS = new CopyOnWriteArrayList<>(new String[]{"data/track", "offline/upload"});

    /** Adds URL prefixes ("https://gpassport"); nulls and empty ones are skipped. */
    public static void addAllowHosts(List<String> hosts) {
        addAll(ALLOW_HOSTS, hosts);
    }

    public static void addAllowPaths(List<String> paths) {
        addAll(ALLOW_PATHS, paths);
    }

    public static void addBlockPaths(List<String> paths) {
        addAll(BLOCK_PATHS, paths);
    }

    private static void addAll(List<String> into, List<String> values) {
        if (values == null) {
            return;
        }
        for (String value : values) {
            if (value != null && !value.isEmpty() && !into.contains(value)) {
                into.add(value);
            }
        }
    }

    static boolean isTracked(String url, String path) {
        for (String blocked : BLOCK_PATHS) {
            if (path.endsWith(blocked)) {
                return false;
            }
        }
        for (String host : ALLOW_HOSTS) {
            if (url.startsWith(host)) {
                return true;
            }
        }
        for (String allowed : ALLOW_PATHS) {
            if (path.endsWith(allowed)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        String path = request.url().encodedPath();
        if (!isTracked(url, path)) {
            return chain.proceed(request);
        }
        long start = System.currentTimeMillis();
        try {
            Response response = chain.proceed(request);
            if (response.code() >= 400) {
                track(request, response.code(), response.message(), start);
            }
            return response;
        } catch (IOException e) {
            track(request, -1, e.toString(), start);
            throw e;
        }
    }

    private static void track(Request request, int code, String msg, long start) {
        Map<String, Object> params = new HashMap<>();
        params.put("host", request.url().host());
        params.put("url", request.url().encodedPath());
        params.put("method", request.method());
        params.put("code", code);
        params.put("msg", msg == null ? "" : msg);
        params.put("time", System.currentTimeMillis() - start);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", EventName.CUSTOM_NET_ERROR, params);
    }
}
