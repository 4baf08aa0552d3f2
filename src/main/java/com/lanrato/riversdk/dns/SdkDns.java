package com.lanrato.riversdk.dns;

import com.lanrato.riversdk.common.log.LogHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Dns;

/**
 * The system resolver, keeping the last addresses each host resolved to: when a later lookup
 * fails (a resolver hiccup while the network changes), the kept addresses are used instead.
 */
public class SdkDns implements Dns {

    private static final String TAG = "SdkDns";

    private final Map<String, List<InetAddress>> lastGood = new HashMap<>();

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        try {
            List<InetAddress> addresses = Dns.SYSTEM.lookup(hostname);
            synchronized (lastGood) {
                lastGood.put(hostname, addresses);
            }
            return addresses;
        } catch (UnknownHostException e) {
            List<InetAddress> kept;
            synchronized (lastGood) {
                kept = lastGood.get(hostname);
            }
            if (kept == null || kept.isEmpty()) {
                throw e;
            }
            LogHelper.w(TAG, "lookup " + hostname + " failed, use last addresses " + kept);
            return kept;
        }
    }
}
