/*
 * Stand-in for the HMS network file kit's DownloadManager (Huawei, not served here), written from
 * its one caller, BackgroundDownloadMgr. A small working downloader:
 * - requests run in turn on the worker threads (GlobalRequestConfig.threadPoolSize, 1 by default);
 * - HTTP GET (HttpURLConnection) into "<filePath>.download", renamed to filePath once complete;
 *   resumeRequest goes on from the bytes on disk with "Range: bytes=<n>-";
 * - progress about five times a second with the speed in bytes/s; the request's speed limit
 *   (bytes/s, 0 for none) is kept to;
 * - a transfer broken by the network is tried again retryTimes times from where it broke;
 * - pauseRequest and cancelRequest stop the transfer, reported through onException with
 *   FileManagerException.PAUSED or CANCELED; a cancelled request's partial file is removed;
 * - unfinished requests are kept in the SharedPreferences named after the manager, so that
 *   getAllRequests returns them after a restart and resumeRequest accepts them.
 * Callbacks run on the main thread; the worker waits for onStart and goes on with the request it
 * returns.
 */
package com.huawei.hms.network.file.download.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.hms.network.file.api.GlobalRequestConfig;
import com.huawei.hms.network.file.api.Progress;
import com.huawei.hms.network.file.api.RequestConfig;
import com.huawei.hms.network.file.api.Response;
import com.huawei.hms.network.file.api.Result;
import com.huawei.hms.network.file.api.exception.NetworkException;
import com.huawei.hms.network.file.core.FileManagerException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class DownloadManager {
    private static final String TAG = "FileDownload";
    private static final String PART = ".download";

    private final SharedPreferences store;
    private final File rootDir;
    private final ExecutorService executor;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The latest task of each request id that is queued or running. */
    private final Map<Long, Task> active = new ConcurrentHashMap<Long, Task>();

    private DownloadManager(Builder b, Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        store = app.getSharedPreferences(b.name, Context.MODE_PRIVATE);
        rootDir = b.rootDir == null || b.rootDir.isEmpty() ? app.getFilesDir() : new File(b.rootDir);
        GlobalRequestConfig config = b.config != null ? b.config : new GlobalRequestConfig.Builder().build();
        executor = Executors.newFixedThreadPool(config.getThreadPoolSize(), r -> {
            Thread t = new Thread(r, "file-download-" + b.name);
            t.setDaemon(true);
            return t;
        });
    }

    public static GlobalRequestConfig.Builder newGlobalRequestConfigBuilder() {
        return new GlobalRequestConfig.Builder();
    }

    public static RequestConfig.Builder newRequestConfigBuilder() {
        return new RequestConfig.Builder();
    }

    public static GetRequest.Builder newGetRequestBuilder() {
        return new GetRequest.Builder();
    }

    /** Requests started here or in an earlier run that have not finished and were not cancelled. */
    public List<GetRequest> getAllRequests() {
        List<GetRequest> list = new ArrayList<GetRequest>();
        for (Map.Entry<String, ?> e : store.getAll().entrySet()) {
            try {
                list.add(fromJson(new JSONObject(String.valueOf(e.getValue()))));
            } catch (JSONException ex) {
                Log.w(TAG, "unreadable kept request " + e.getKey() + ": " + ex.getMessage());
            }
        }
        Collections.sort(list, Comparator.comparingLong(GetRequest::getId));
        return list;
    }

    /** Downloads the request's file from its first byte. */
    public Result start(GetRequest request, FileRequestCallback callback) {
        if (request.getUrl() == null || request.getFilePath() == null) {
            return new Result(Result.FAILED, "a request needs a url and a filePath");
        }
        keep(request);
        submit(new Task(request, callback, false));
        return new Result(Result.SUCCESS, "started " + request.getId());
    }

    /** Goes on with a kept request from the bytes already on disk. */
    public Result resumeRequest(GetRequest request, FileRequestCallback callback) {
        Task running = active.get(request.getId());
        if (running != null && running.stopCode == 0) {
            return new Result(Result.SUCCESS, "request " + request.getId() + " is running");
        }
        if (!store.contains(key(request.getId()))) {
            return new Result(Result.FAILED, "no unfinished request " + request.getId());
        }
        submit(new Task(request, callback, true));
        return new Result(Result.SUCCESS, "resumed " + request.getId());
    }

    public Result pauseRequest(long id) {
        return stop(id, FileManagerException.PAUSED);
    }

    public Result cancelRequest(long id) {
        String kept = store.getString(key(id), null);
        store.edit().remove(key(id)).apply();
        Result result = stop(id, FileManagerException.CANCELED);
        if (result.getCode() != Result.SUCCESS && kept != null) {
            try {
                // Not running: its partial file goes, after whatever was queued before.
                final File part = partFile(fromJson(new JSONObject(kept)));
                executor.execute(part::delete);
                return new Result(Result.SUCCESS, "cancelled " + id);
            } catch (JSONException e) {
                return new Result(Result.FAILED, e.getMessage());
            }
        }
        return result;
    }

    private Result stop(long id, int code) {
        Task task = active.get(id);
        if (task == null || task.stopCode != 0) {
            return new Result(Result.FAILED, "request " + id + " is not running");
        }
        task.stop(code);
        return new Result(Result.SUCCESS, (code == FileManagerException.PAUSED ? "paused " : "cancelled ") + id);
    }

    private void submit(Task task) {
        active.put(task.request.getId(), task);
        executor.execute(task);
    }

    private static String key(long id) {
        return String.valueOf(id);
    }

    private void keep(GetRequest r) {
        try {
            JSONObject o = new JSONObject();
            o.put("id", r.getId());
            o.put("url", r.getUrl());
            o.put("filePath", r.getFilePath());
            o.put("speedLimit", r.getSpeedLimit());
            o.put("retryTimes", r.getConfig().getRetryTimes());
            store.edit().putString(key(r.getId()), o.toString()).apply();
        } catch (JSONException e) {
            Log.w(TAG, "cannot keep request " + r.getId() + ": " + e.getMessage());
        }
    }

    private static GetRequest fromJson(JSONObject o) throws JSONException {
        return new GetRequest.Builder()
                .id(o.getLong("id"))
                .url(o.getString("url"))
                .filePath(o.getString("filePath"))
                .speedLimit(o.optInt("speedLimit"))
                .config(new RequestConfig.Builder().retryTimes(o.optInt("retryTimes")).build())
                .build();
    }

    private File targetFile(GetRequest r) {
        File f = new File(r.getFilePath());
        return f.isAbsolute() ? f : new File(rootDir, r.getFilePath());
    }

    private File partFile(GetRequest r) {
        return new File(targetFile(r).getPath() + PART);
    }

    /** A failure worth another try: the network, or the server's own error (5xx). */
    private static class Retryable extends IOException {
        final int code;

        Retryable(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final class Task implements Runnable {
        private GetRequest request;
        private final FileRequestCallback callback;
        private final boolean resume;
        volatile int stopCode;
        private volatile HttpURLConnection connection;

        Task(GetRequest request, FileRequestCallback callback, boolean resume) {
            this.request = request;
            this.callback = callback;
            this.resume = resume;
        }

        void stop(int code) {
            stopCode = code;
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }

        @Override
        public void run() {
            try {
                checkStop();
                GetRequest started = onMain(() -> callback.onStart(request));
                if (started != null) {
                    request = started;
                }
                checkStop();
                keep(request);
                File part = partFile(request);
                if (!resume) {
                    part.delete();
                }
                download(part);
                File target = targetFile(request);
                target.delete();
                if (!part.renameTo(target)) {
                    throw new FileManagerException(FileManagerException.FAILED, "cannot move the download to " + target);
                }
                store.edit().remove(key(request.getId())).apply();
                final Response<GetRequest, File, Closeable> response = new Response<GetRequest, File, Closeable>(request);
                finish(() -> callback.onSuccess(response));
            } catch (FileManagerException e) {
                fail(e);
            } catch (RuntimeException e) {
                fail(new FileManagerException(FileManagerException.FAILED, String.valueOf(e)));
            }
        }

        private void fail(FileManagerException e) {
            if (e.getErrorCode() == FileManagerException.CANCELED) {
                partFile(request).delete();
            }
            final GetRequest r = request;
            final NetworkException ne = new NetworkException(e);
            finish(() -> callback.onException(r, ne, null));
        }

        private void finish(Runnable report) {
            active.remove(request.getId(), this);
            main.post(report);
        }

        private void checkStop() throws FileManagerException {
            int code = stopCode;
            if (code != 0) {
                throw new FileManagerException(code, code == FileManagerException.PAUSED ? "paused" : "cancelled");
            }
        }

        private <T> T onMain(Callable<T> call) throws FileManagerException {
            FutureTask<T> task = new FutureTask<T>(call);
            main.post(task);
            try {
                return task.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new FileManagerException(FileManagerException.FAILED, "interrupted");
            } catch (ExecutionException e) {
                throw new FileManagerException(FileManagerException.FAILED, "onStart failed: " + e.getCause());
            }
        }

        private void sleep(long ms) throws FileManagerException {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new FileManagerException(FileManagerException.FAILED, "interrupted");
            }
        }

        private void download(File part) throws FileManagerException {
            int retries = request.getConfig().getRetryTimes();
            for (int attempt = 0; ; attempt++) {
                try {
                    transfer(part);
                    return;
                } catch (Retryable e) {
                    checkStop();
                    if (attempt >= retries) {
                        throw new FileManagerException(e.code, e.getMessage());
                    }
                    Log.d(TAG, "try " + (attempt + 2) + " of " + request.getUrl() + " after: " + e.getMessage());
                    for (long end = System.nanoTime() + 300_000_000L * (attempt + 1); System.nanoTime() < end; ) {
                        checkStop();
                        sleep(50);
                    }
                }
            }
        }

        private void transfer(File part) throws Retryable, FileManagerException {
            File dir = part.getAbsoluteFile().getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new FileManagerException(FileManagerException.FAILED, "cannot make " + dir);
            }
            long have = part.length();
            HttpURLConnection c;
            try {
                c = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            } catch (IOException | RuntimeException e) {
                throw new FileManagerException(FileManagerException.FAILED, "not an http url: " + request.getUrl());
            }
            connection = c;
            try {
                checkStop();
                c.setConnectTimeout(15000);
                c.setReadTimeout(30000);
                if (have > 0) {
                    c.setRequestProperty("Range", "bytes=" + have + "-");
                }
                int code;
                try {
                    code = c.getResponseCode();
                } catch (IOException e) {
                    checkStop();
                    throw new Retryable(FileManagerException.NETWORK_UNAVAILABLE, "cannot reach " + request.getUrl() + ": " + e);
                }
                if (code == 416 && have > 0) {
                    return; // nothing after the bytes on disk: the file is complete
                }
                if (code >= 500) {
                    throw new Retryable(FileManagerException.FAILED, status(c, code));
                }
                if (code != 200 && code != 206) {
                    throw new FileManagerException(FileManagerException.FAILED, status(c, code));
                }
                boolean append = code == 206 && have > 0;
                if (!append) {
                    have = 0;
                }
                long length = c.getContentLengthLong();
                if (length > 0 && dir != null && dir.getUsableSpace() < length) {
                    throw new FileManagerException(FileManagerException.NO_SPACE, "no space for " + length + " bytes in " + dir);
                }
                long total = length < 0 ? -1 : have + length;
                InputStream in;
                try {
                    in = c.getInputStream();
                } catch (IOException e) {
                    checkStop();
                    throw new Retryable(FileManagerException.CONNECTION_LOST, "connection lost: " + e);
                }
                copy(in, part, append, have, total);
            } finally {
                connection = null;
                c.disconnect();
            }
        }

        private String status(HttpURLConnection c, int code) {
            try {
                return "HTTP " + code + " " + c.getResponseMessage();
            } catch (IOException e) {
                return "HTTP " + code;
            }
        }

        private void copy(InputStream in, File part, boolean append, long have, long total)
                throws Retryable, FileManagerException {
            int limit = request.getSpeedLimit();
            byte[] buf = new byte[limit > 0 ? Math.max(1024, Math.min(8192, limit / 5)) : 8192];
            long done = have;
            long t0 = System.nanoTime();
            long lastTime = t0;
            long lastDone = have;
            try (InputStream input = in; OutputStream out = new FileOutputStream(part, append)) {
                while (true) {
                    int n;
                    try {
                        n = input.read(buf);
                    } catch (IOException e) {
                        checkStop();
                        throw new Retryable(FileManagerException.CONNECTION_LOST, "connection lost at " + done + " bytes: " + e);
                    }
                    if (n < 0) {
                        break;
                    }
                    checkStop();
                    out.write(buf, 0, n);
                    done += n;
                    if (limit > 0) {
                        long due = t0 + (done - have) * 1000L / limit * 1_000_000L;
                        for (long wait; (wait = due - System.nanoTime()) > 0; ) {
                            checkStop();
                            sleep(Math.min(wait / 1_000_000L + 1, 50));
                        }
                    }
                    long now = System.nanoTime();
                    if (now - lastTime >= 200_000_000L) {
                        report(done, total, (done - lastDone) * 1_000_000_000L / (now - lastTime));
                        lastTime = now;
                        lastDone = done;
                    }
                }
            } catch (Retryable e) {
                throw e;
            } catch (IOException e) {
                boolean full = String.valueOf(e.getMessage()).contains("No space") || String.valueOf(e.getMessage()).contains("ENOSPC");
                throw new FileManagerException(full ? FileManagerException.NO_SPACE : FileManagerException.FAILED, "cannot write " + part + ": " + e.getMessage());
            }
            checkStop();
            if (total >= 0 && done < total) {
                throw new Retryable(FileManagerException.CONNECTION_LOST, "connection closed at " + done + " of " + total + " bytes");
            }
            long elapsed = Math.max(1, System.nanoTime() - t0);
            report(done, done, (done - have) * 1_000_000_000L / elapsed);
        }

        private void report(long done, long total, long speed) {
            final int percent = total > 0 ? (int) (done * 100 / total) : 0;
            final Progress progress = new Progress(percent, done, speed);
            final GetRequest r = request;
            main.post(() -> callback.onProgress(r, progress));
        }
    }

    public static class Builder {
        private final String name;
        private String rootDir;
        private GlobalRequestConfig config;

        /** name: the store in which unfinished requests are kept across restarts. */
        public Builder(String name) {
            this.name = name;
        }

        /** Where relative file paths are put; empty means the app's files folder. */
        public Builder fileRootDir(String dir) {
            this.rootDir = dir;
            return this;
        }

        public Builder commonConfig(GlobalRequestConfig config) {
            this.config = config;
            return this;
        }

        public DownloadManager build(Context context) {
            return new DownloadManager(this, context);
        }
    }
}
