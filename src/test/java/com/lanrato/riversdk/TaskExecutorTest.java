/*
 * Checks that TaskExecutor's singleton runs work where it is asked to. A task given to
 * runOnWorkerThread runs off the main thread. Tasks given to runOnMainThread from that worker, or
 * to post from the main thread, wait in the main looper's queue until the test idles it. onMain
 * records isMainThread in the order the tasks actually ran.
 */
package com.lanrato.riversdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {

    @Test
    public void runsEachTaskOnTheThreadItAsksFor() throws Exception {
        TaskExecutor executor = TaskExecutor.getInstance();
        final List<Boolean> onMain = new ArrayList<>();
        final CountDownLatch worker = new CountDownLatch(1);

        executor.runOnWorkerThread(() -> {
            // The worker thread and later the main thread both append to onMain, so the worker's
            // add holds the list's lock.
            synchronized (onMain) {
                onMain.add(TaskExecutor.isMainThread());
            }
            // from a worker, runOnMainThread goes to the main looper
            executor.runOnMainThread(() -> onMain.add(TaskExecutor.isMainThread()));
            worker.countDown();
        });
        assertTrue(worker.await(5, TimeUnit.SECONDS));

        // post queues even when already on the main thread
        executor.post(() -> onMain.add(TaskExecutor.isMainThread()));
        // Only the worker's entry is in so far. The two main-thread tasks still wait in the looper
        // queue, and idle runs them in the order they were queued.
        assertEquals(1, onMain.size());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, onMain.size());
        assertFalse(onMain.get(0));
        assertTrue(onMain.get(1));
        assertTrue(onMain.get(2));
    }
}
