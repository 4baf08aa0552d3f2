package com.lanrato.riversdk.request;

/**
 * The outcome of one request to an SDK host, for host failover: the host the request went to
 * (e.g. "gpassport.api-primary.example"), its second-level domain ("api-primary.example") and
 * whether it answered with a 2xx status.
 */
public class HostRequestResult {

    private final String sld;
    private final String requestHost;
    private final boolean success;

    public HostRequestResult(String sld, String requestHost, boolean success) {
        this.sld = sld;
        this.requestHost = requestHost;
        this.success = success;
    }

    public String getSld() {
        return sld;
    }

    public String getRequestHost() {
        return requestHost;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "HostRequestResult{sld=" + sld + ", requestHost=" + requestHost + ", success=" + success + '}';
    }
}
