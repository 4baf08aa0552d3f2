/*
 * Stand-in for the HMS network file kit's FileRequestCallback (Huawei, not served here), written
 * from its one caller, BackgroundDownloadMgr, which extends it. DownloadManager calls these on
 * the main thread; it goes on with the request onStart returns.
 */
package com.huawei.hms.network.file.download.api;

import com.huawei.hms.network.file.api.Progress;
import com.huawei.hms.network.file.api.Response;
import com.huawei.hms.network.file.api.exception.NetworkException;

import java.io.Closeable;
import java.io.File;

public abstract class FileRequestCallback {
    public abstract GetRequest onStart(GetRequest request);

    public abstract void onProgress(GetRequest request, Progress progress);

    public abstract void onSuccess(Response<GetRequest, File, Closeable> response);

    public abstract void onException(GetRequest request, NetworkException exception,
                                     Response<GetRequest, File, Closeable> response);
}
