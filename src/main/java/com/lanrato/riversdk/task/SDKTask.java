package com.lanrato.riversdk.task;

import android.os.Process;

/**
 * An SDK init task. On a worker thread it runs at its own thread priority (an
 * android.os.Process THREAD_PRIORITY_* value); the worker's priority is put back afterwards.
 */
public abstract class SDKTask extends Task {

    private int threadPriority = Process.THREAD_PRIORITY_DEFAULT;

    public SDKTask(String name, int priority, boolean runOnUiThread) {
        super(name, priority, runOnUiThread);
    }

    public void setThreadPriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }

    public int getThreadPriority() {
        return threadPriority;
    }
}
