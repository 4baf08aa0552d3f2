/*
 * Stand-in for the HMS network file kit's Result (Huawei, not served here), written from its one
 * caller, BackgroundDownloadMgr: the answer of a DownloadManager call.
 */
package com.huawei.hms.network.file.api;

public class Result {
    public static final int SUCCESS = 0;
    /** This stand-in's code for a call it could not carry out. */
    public static final int FAILED = -1;

    private final int code;
    private final String message;

    public Result(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
