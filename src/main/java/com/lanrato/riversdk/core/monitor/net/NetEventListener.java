/*
 * Times one OkHttp call as a whole, plus its DNS lookup and connect phases, in milliseconds. It
 * writes a single log line when the call ends or fails. The start callbacks store `nanoTime`
 * stamps, the end callbacks turn them into durations, and `describe` reads all fields at `callEnd`
 * or `callFailed`.
 */
package com.lanrato.riversdk.core.monitor.net;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * Times each call (whole call, DNS, connect) and logs it when it ends or fails, with the path and
 * the failure.
 */
public class NetEventListener extends EventListener {

    private static final String TAG = "NetEventListener";

    /**
     * A new listener for each Call keeps parallel calls from overwriting one another's start
     * stamps and durations.
     */
    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        @Override
        public EventListener create(Call call) {
            return new NetEventListener();
        }
    };

    private long callStart;
    private long dnsStart;
    /**
     * These stay -1 in the log when the call had no DNS lookup or new connection, as when OkHttp
     * reuses a pooled connection.
     */
    private long dnsMillis = -1;
    private long connectStart;
    private long connectMillis = -1;

    @Override
    public void callStart(Call call) {
        callStart = System.nanoTime();
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        dnsStart = System.nanoTime();
    }

    @Override
    public void dnsEnd(Call call, String domainName, java.util.List<java.net.InetAddress> inetAddressList) {
        // Dividing the nanosecond difference by 1,000,000 truncates to whole milliseconds, so
        // 2,700,000 ns logs as 2.
        dnsMillis = (System.nanoTime() - dnsStart) / 1000000;
    }

    @Override
    public void connectStart(Call call, java.net.InetSocketAddress inetSocketAddress, java.net.Proxy proxy) {
        connectStart = System.nanoTime();
    }

    @Override
    public void connectEnd(Call call, java.net.InetSocketAddress inetSocketAddress, java.net.Proxy proxy, okhttp3.Protocol protocol) {
        connectMillis = (System.nanoTime() - connectStart) / 1000000;
    }

    @Override
    public void callEnd(Call call) {
        LogHelper.d(TAG, describe(call) + " ok");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        LogHelper.w(TAG, describe(call) + " failed: " + ioe);
    }

    private String describe(Call call) {
        return call.request().url().encodedPath() + " total=" + (System.nanoTime() - callStart) / 1000000
                + "ms dns=" + dnsMillis + "ms connect=" + connectMillis + "ms";
    }
}
