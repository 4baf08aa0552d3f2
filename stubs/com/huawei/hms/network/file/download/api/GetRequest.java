/*
 * Stand-in for the HMS network file kit's GetRequest (Huawei, not served here), written from its
 * one caller, BackgroundDownloadMgr: one file to fetch with HTTP GET. Each request gets its id
 * when first built; a request rebuilt through newBuilder() keeps its id and url, as the caller
 * pauses and cancels by the id it stored from the rebuilt request.
 */
package com.huawei.hms.network.file.download.api;

import com.huawei.hms.network.file.api.Request;
import com.huawei.hms.network.file.api.RequestConfig;

import java.util.concurrent.atomic.AtomicLong;

public class GetRequest extends Request {
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    private final long id;
    private final String url;
    private final String filePath;
    private final int speedLimit;
    private final RequestConfig config;

    private GetRequest(Builder b) {
        this.id = b.id != 0 ? b.id : NEXT_ID.incrementAndGet();
        this.url = b.url;
        this.filePath = b.filePath;
        this.speedLimit = b.speedLimit;
        this.config = b.config != null ? b.config : new RequestConfig.Builder().build();
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public long getId() {
        return id;
    }

    /** Bytes per second; 0 or less means no limit. */
    public int getSpeedLimit() {
        return speedLimit;
    }

    String getFilePath() {
        return filePath;
    }

    RequestConfig getConfig() {
        return config;
    }

    public Builder newBuilder() {
        Builder b = new Builder();
        b.id = id;
        b.url = url;
        b.filePath = filePath;
        b.speedLimit = speedLimit;
        b.config = config;
        return b;
    }

    public static class Builder {
        private long id;
        private String url;
        private String filePath;
        private int speedLimit;
        private RequestConfig config;

        /** Used when a kept request is read back, so that it keeps its id. */
        Builder id(long id) {
            this.id = id;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder speedLimit(int speedLimit) {
            this.speedLimit = speedLimit;
            return this;
        }

        public Builder config(RequestConfig config) {
            this.config = config;
            return this;
        }

        public GetRequest build() {
            return new GetRequest(this);
        }
    }
}
