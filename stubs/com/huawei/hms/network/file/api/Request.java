/*
 * Stand-in for the HMS network file kit's base request type (Huawei, not served here). Its
 * caller BackgroundDownloadMgr reads getUrl() from Response.getRequest() on a raw Response, so
 * Response's request type is bounded by this class.
 */
package com.huawei.hms.network.file.api;

public abstract class Request {
    public abstract String getUrl();

    public abstract long getId();
}
