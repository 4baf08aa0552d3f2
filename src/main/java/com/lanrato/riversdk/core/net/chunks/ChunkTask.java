package com.lanrato.riversdk.core.net.chunks;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * One file transfer done in pieces: its id, the local file, and the transfer that writes it
 * ({@link Transfer#release()} frees what the transfer holds once the caller is done with it).
 */
public class ChunkTask {

    /** The running transfer of a task. */
    public static class Transfer {
        private Closeable stream;
        private boolean released;

        public synchronized void attach(Closeable stream) {
            this.stream = stream;
        }

        public synchronized boolean isReleased() {
            return released;
        }

        /** Closes the transfer's open stream; the task's file stays. */
        public synchronized void release() {
            released = true;
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                    // already closed
                }
                stream = null;
            }
        }
    }

    private final String taskId;
    private final File file;
    private final Transfer downloader = new Transfer();

    public ChunkTask(String taskId, File file) {
        this.taskId = taskId;
        this.file = file;
    }

    public String getTaskId() {
        return taskId;
    }

    public File getFile() {
        return file;
    }

    public Transfer getDownloader() {
        return downloader;
    }
}
