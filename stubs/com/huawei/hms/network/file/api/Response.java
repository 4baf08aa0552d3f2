/*
 * Stand-in for the HMS network file kit's Response (Huawei, not served here), written from its
 * one caller, BackgroundDownloadMgr, which reads only the finished request from it.
 */
package com.huawei.hms.network.file.api;

public class Response<R extends Request, T, C> {
    private final R request;

    public Response(R request) {
        this.request = request;
    }

    public R getRequest() {
        return request;
    }
}
