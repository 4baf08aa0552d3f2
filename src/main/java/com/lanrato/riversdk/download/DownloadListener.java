/*
 * Callbacks for one chunked transfer: ready, start, stop, finish and error with a code, plus
 * progress as completed and total sizes.
 */
package com.lanrato.riversdk.download;

import com.lanrato.riversdk.core.net.chunks.ChunkTask;

/** Told how a chunked file transfer goes. */
public interface DownloadListener {
    void onReady(ChunkTask task);

    void onStart(ChunkTask task);

    void onProgress(long completedSize, long totalSize);

    void onStop(ChunkTask task);

    void onFinished(ChunkTask task);

    void onError(int code, ChunkTask task, Exception e);
}
