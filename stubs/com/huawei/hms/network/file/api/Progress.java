/*
 * Stand-in for the HMS network file kit's Progress (Huawei, not served here), written from its
 * one caller, BackgroundDownloadMgr: how far a download is, and how fast it goes.
 */
package com.huawei.hms.network.file.api;

public class Progress {
    private final int progress;
    private final long finishedSize;
    private final long speed;

    public Progress(int progress, long finishedSize, long speed) {
        this.progress = progress;
        this.finishedSize = finishedSize;
        this.speed = speed;
    }

    /** Percent done, 0 to 100 (0 while the size is unknown). */
    public int getProgress() {
        return progress;
    }

    /** Bytes of the file on disk so far. */
    public long getFinishedSize() {
        return finishedSize;
    }

    /** Bytes per second since the previous report. */
    public long getSpeed() {
        return speed;
    }
}
