/*
 * Stand-in for the HMS network file kit's NetworkException (Huawei, not served here), written
 * from its one caller, BackgroundDownloadMgr, which casts getCause() to FileManagerException
 * without a check: so the cause is always one.
 */
package com.huawei.hms.network.file.api.exception;

import com.huawei.hms.network.file.core.FileManagerException;

public class NetworkException extends Exception {
    public NetworkException(FileManagerException cause) {
        super(cause.getMessage(), cause);
    }
}
