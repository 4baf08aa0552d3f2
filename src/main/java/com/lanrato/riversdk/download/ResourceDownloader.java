/*
 * Fetches one URL inside a task on the shared TaskExecutor through a single static OkHttp client,
 * streams the body to a ".part" file beside the target, and then replaces the target with it by
 * delete and rename. Every outcome goes to the ResultCallback2 from inside that executor task,
 * never on the thread that called download.
 */
package com.lanrato.riversdk.download;

import android.content.Context;

import com.lanrato.riversdk.TaskExecutor;
import com.lanrato.riversdk.callback.ResultCallback2;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one web resource into the file its cache entry names (written to a temporary file
 * first, so a broken download never leaves a half file under the real name).
 */
public final class ResourceDownloader {

    private static final String TAG = "ResourceDownloader";
    /**
     * One client serves every download, so its connections are pooled. It allows 15 s to connect
     * and 30 s for each read, not 30 s for the whole body.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private ResourceDownloader() {
    }

    /** Answers onSuccess(1, file), onFailure(HTTP status, message) or onError(-1, message). */
    public static void download(Context context, final CacheEntry entry, final ResultCallback2<File> callback) {
        // The whole transfer runs as one executor task, so download returns before any callback is
        // made.
        TaskExecutor.getInstance().execute(() -> {
            File target = new File(entry.getFilePath(), entry.getFileName());
            // The ".part" file sits in the same directory as the target, so the rename below stays
            // within that directory.
            File temp = new File(entry.getFilePath(), entry.getFileName() + ".part");
            Request request = new Request.Builder().url(entry.getUrl()).get().build();
            try (Response response = CLIENT.newCall(request).execute()) {
                // A non-2xx status ends here with nothing written. For example, a 404 gives
                // onFailure(404, "download failed: HTTP 404"), and try-with-resources still closes
                // the response.
                if (!response.isSuccessful() || response.body() == null) {
                    callback.onFailure(response.code(), "download failed: HTTP " + response.code());
                    return;
                }
                File dir = target.getParentFile();
                // Missing parent directories are created first. If mkdirs returns false while the
                // directory is still absent, the result is onError(-1).
                if (dir != null && !dir.exists() && !dir.mkdirs()) {
                    callback.onError(-1, "cannot create " + dir);
                    return;
                }
                // Both streams close at the end of this block, before the rename, so every byte
                // read has been written to the temp file.
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                }
                // This reads as (exists && !delete) || !renameTo. If an old target cannot be
                // deleted, the check short-circuits and no rename is tried; otherwise renameTo
                // must succeed.
                if (target.exists() && !target.delete() || !temp.renameTo(target)) {
                    callback.onError(-1, "cannot move download to " + target);
                    return;
                }
                LogHelper.i(TAG, "saved " + entry.getUrl() + " to " + target);
                callback.onSuccess(1, target);
            } catch (Exception e) {
                // On an I/O or network exception the partial temp file is deleted before the error
                // is reported.
                temp.delete();
                LogHelper.e(TAG, "download " + entry.getUrl() + " failed", e);
                callback.onError(-1, String.valueOf(e));
            }
        });
    }
}
