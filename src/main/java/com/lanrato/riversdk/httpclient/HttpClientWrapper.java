/*
 * Builds one OkHttpClient from settings gathered by the nested Builder. The Builder fills a fresh
 * HttpConfig, build() hands it to the private constructor, and the constructor copies each setting
 * into OkHttp's own builder. Settings left unset, such as the DNS or the event listener factory,
 * keep OkHttp's defaults. When cookies are enabled, the client gets an in-memory jar that groups
 * cookies by host.
 */
package com.lanrato.riversdk.httpclient;

import com.lanrato.riversdk.http.HttpConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.EventListener;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient that the SDK's requests share, built from an {@link HttpConfig}:
 * timeouts, cookies kept in memory per host, DNS, application and network interceptors (in the
 * order they were added) and the event listener factory.
 */
public class HttpClientWrapper {

    private final HttpConfig config;
    private final OkHttpClient okHttpClient;

    private HttpClientWrapper(HttpConfig config) {
        this.config = config;
        // OkHttp reads a timeout of 0 as no timeout at all.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(config.getConnectTimeout(), TimeUnit.SECONDS)
                .readTimeout(config.getReadTimeout(), TimeUnit.SECONDS)
                .writeTimeout(config.getWriteTimeout(), TimeUnit.SECONDS);
        if (config.isCookieEnabled()) {
            builder.cookieJar(new MemoryCookieJar());
        }
        if (config.getDns() != null) {
            builder.dns(config.getDns());
        }
        // Application interceptors run once per call, around retries and redirects. Network
        // interceptors run for each network request, and both kinds run in the order they were
        // added.
        for (Interceptor interceptor : config.getInterceptors()) {
            builder.addInterceptor(interceptor);
        }
        for (Interceptor interceptor : config.getNetInterceptors()) {
            builder.addNetworkInterceptor(interceptor);
        }
        if (config.getEventListenerFactory() != null) {
            builder.eventListenerFactory(config.getEventListenerFactory());
        }
        okHttpClient = builder.build();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Cookies kept for the life of the client, per host; an expired cookie is dropped when read.
     */
    static class MemoryCookieJar implements CookieJar {
        private final Map<String, List<Cookie>> store = new HashMap<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // Cookies are grouped by exact host, so a cookie stored under one host is never
            // offered to another host, even one its domain attribute would match.
            List<Cookie> kept = store.get(url.host());
            if (kept == null) {
                kept = new ArrayList<>();
                store.put(url.host(), kept);
            }
            for (Cookie cookie : cookies) {
                // A new cookie replaces any kept cookie with the same name and path. The loop runs
                // backwards so that removing by index skips no entry.
                for (int i = kept.size() - 1; i >= 0; i--) {
                    Cookie old = kept.get(i);
                    if (old.name().equals(cookie.name()) && old.path().equals(cookie.path())) {
                        kept.remove(i);
                    }
                }
                kept.add(cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            List<Cookie> kept = store.get(url.host());
            if (kept == null) {
                return result;
            }
            long now = System.currentTimeMillis();
            // Expired cookies are pruned only here, when a request reads the store, not when a
            // response saves to it.
            for (int i = kept.size() - 1; i >= 0; i--) {
                if (kept.get(i).expiresAt() < now) {
                    kept.remove(i);
                }
            }
            for (Cookie cookie : kept) {
                // Cookie.matches checks the domain, path and secure flag against the request URL,
                // so a secure cookie is not sent over plain http.
                if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
            return result;
        }
    }

    public static class Builder {
        /**
         * Each Builder owns one config, so calling build() twice makes two clients that share this
         * same config object.
         */
        private final HttpConfig config = new HttpConfig();

        public Builder() {
        }

        public Builder setCookie(boolean enabled) {
            config.setCookieEnabled(enabled);
            return this;
        }

        public Builder setDns(okhttp3.Dns dns) {
            config.setDns(dns);
            return this;
        }

        public Builder addOkHttpInterceptors(Interceptor... interceptors) {
            // Null entries in the array are skipped one by one by addOkHttpInterceptor.
            for (Interceptor interceptor : interceptors) {
                addOkHttpInterceptor(interceptor);
            }
            return this;
        }

        public Builder addOkHttpInterceptor(Interceptor interceptor) {
            if (interceptor != null) {
                config.addInterceptor(interceptor);
            }
            return this;
        }

        public Builder addOkHttpNetInterceptor(Interceptor interceptor) {
            if (interceptor != null) {
                config.addNetInterceptor(interceptor);
            }
            return this;
        }

        public Builder eventListenerFactory(EventListener.Factory factory) {
            config.setEventListenerFactory(factory);
            return this;
        }

        public HttpClientWrapper build() {
            return new HttpClientWrapper(config);
        }
    }
}
