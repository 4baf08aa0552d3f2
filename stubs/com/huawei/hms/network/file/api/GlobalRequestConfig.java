/*
 * Stand-in for the HMS network file kit's GlobalRequestConfig (Huawei, not served here), written
 * from its one caller, BackgroundDownloadMgr: the settings a DownloadManager is built with.
 */
package com.huawei.hms.network.file.api;

import java.util.List;

public class GlobalRequestConfig {
    private final int threadPoolSize;

    private GlobalRequestConfig(Builder builder) {
        this.threadPoolSize = builder.threadPoolSize;
    }

    /** How many downloads run at once (worker threads). */
    public int getThreadPoolSize() {
        return threadPoolSize;
    }

    public static class Builder {
        private int threadPoolSize = 1;

        public Builder threadPoolSize(int size) {
            this.threadPoolSize = Math.max(1, size);
            return this;
        }

        /** Hosts the caller would like reached over QUIC; this stand-in speaks HTTP/1.1 to every host. */
        public Builder quicHints(List<String> hints) {
            return this;
        }

        public GlobalRequestConfig build() {
            return new GlobalRequestConfig(this);
        }
    }
}
