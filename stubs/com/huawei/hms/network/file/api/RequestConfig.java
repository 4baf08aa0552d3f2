/*
 * Stand-in for the HMS network file kit's RequestConfig (Huawei, not served here), written from
 * its one caller, BackgroundDownloadMgr: per-request settings, here only the number of retries.
 */
package com.huawei.hms.network.file.api;

public class RequestConfig {
    private final int retryTimes;

    private RequestConfig(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    /** How many times a transfer broken by the network is tried again before it is reported. */
    public int getRetryTimes() {
        return retryTimes;
    }

    public static class Builder {
        private int retryTimes;

        public Builder retryTimes(int times) {
            this.retryTimes = Math.max(0, times);
            return this;
        }

        public RequestConfig build() {
            return new RequestConfig(retryTimes);
        }
    }
}
