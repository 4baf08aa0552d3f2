package com.lanrato.riversdk.support;

/** Splits host names. */
public final class HostParser {

    private HostParser() {
    }

    /**
     * The second-level domain of a host: its last two labels, e.g. "api-primary.example" for
     * "gpassport.api-primary.example". An IP address or a host of fewer labels comes back as it is.
     */
    public static String parseSld(String host) {
        if (host == null) {
            return null;
        }
        if (host.matches("[0-9.]+") || host.contains(":")) {
            return host;
        }
        int last = host.lastIndexOf('.');
        if (last <= 0) {
            return host;
        }
        int before = host.lastIndexOf('.', last - 1);
        return before < 0 ? host : host.substring(before + 1);
    }
}
