package com.lanrato.riversdk.netencrypt;

import com.lanrato.riversdk.SignUtils2;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.hostdr.HostDRManager;
import com.lanrato.riversdk.netinterceptor.RequestInterceptor;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import android.net.Uri;

/**
 * Which APIs the default encryptor wraps, and its key material. An API is registered by its URL
 * and matched by path, so a request to the same API on another host matches too; only POSTs are
 * wrapped. The AES key is the first 16 hex digits of md5(SECRETKEY) of the game's SDK config and
 * the signature salt is SECRETKEY itself.
 */
public final class NetEncryptConfig {

    private static final Set<String> encryptPaths = new CopyOnWriteArraySet<>();
    private static final Map<String, RequestInterceptor> interceptors = new HashMap<>();
    /** Fields that describe the wrapper itself; they are neither signed nor put in the body. */
    private static final Set<String> IGNORED_PARAMS = new java.util.HashSet<>(
            java.util.Arrays.asList("apiSecretVersion"));

    private NetEncryptConfig() {
    }

    private static String pathOf(String url) {
        if (url == null) {
            return "";
        }
        String path = Uri.parse(url).getPath();
        path = path == null ? "" : path.replaceAll("^/+", "");
        // Under the stand-in server setting the host comes first in the path.
        String host = HostDRManager.requestHostOf(url);
        return host != null && path.startsWith(host + "/") ? path.substring(host.length() + 1) : path;
    }

    public static void addEncryptUrl(String url) {
        String path = pathOf(url);
        if (!path.isEmpty()) {
            encryptPaths.add(path);
        }
    }

    public static boolean isEncryptApi(String url, String method) {
        if (method != null && !"POST".equalsIgnoreCase(method)) {
            return false;
        }
        String path = pathOf(url);
        for (String registered : encryptPaths) {
            if (path.equals(registered)) {
                return true;
            }
        }
        return false;
    }

    public static String getAesKey() {
        return SignUtils2.md5(getSignSalt()).substring(0, 16);
    }

    public static String getSignSalt() {
        String secret = SDKInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY");
        return secret == null ? "" : secret;
    }

    public static boolean isIgnoredParam(String key) {
        return key == null || IGNORED_PARAMS.contains(key);
    }

    public static void setRequestInterceptor(String path, RequestInterceptor interceptor) {
        synchronized (interceptors) {
            interceptors.put(path, interceptor);
        }
    }

    public static RequestInterceptor getRequestInterceptor(String url, String path) {
        String clean = pathOf(url);
        synchronized (interceptors) {
            return interceptors.get(clean.isEmpty() && path != null ? path.replaceAll("^/+", "") : clean);
        }
    }
}
