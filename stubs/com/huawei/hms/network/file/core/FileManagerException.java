/*
 * Stand-in for the HMS network file kit's FileManagerException (Huawei, not served here),
 * written from its one caller, BackgroundDownloadMgr, which acts on the codes below: pause and
 * cancel arrive as these errors too.
 */
package com.huawei.hms.network.file.core;

public class FileManagerException extends Exception {
    /** The request was paused (pauseRequest). */
    public static final int PAUSED = 10042002;
    /** The request was cancelled (cancelRequest). */
    public static final int CANCELED = 10042003;
    /** The host could not be reached. */
    public static final int NETWORK_UNAVAILABLE = 10000300;
    /** The connection broke during the transfer. */
    public static final int CONNECTION_LOST = 10000403;
    /** Not enough room on the disk for the file. */
    public static final int NO_SPACE = 10043005;
    /** This stand-in's code for any other failure (an HTTP error, a bad URL, a file error). */
    public static final int FAILED = 10040000;

    private final int errorCode;

    public FileManagerException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
