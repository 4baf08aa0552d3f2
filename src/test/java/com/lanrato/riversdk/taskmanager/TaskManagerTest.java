/*
 * Runs tasks through TaskManager queues and records, from inside each task, the order it ran in
 * and the thread it ran on. Tasks are added to a queue with their dependencies and the queue is
 * then started. A task built with the ui flag set is expected on the test's main thread, the
 * others on another thread. The main looper is idled while waiting, since main-thread tasks only
 * run when it is.
 */
package com.lanrato.riversdk.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrato.riversdk.task.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    /**
     * Thread-safe collections, since tasks write to them from worker threads as well as from the
     * main thread.
     */
    private final List<String> order = new CopyOnWriteArrayList<>();
    private final Map<String, Thread> threads = new ConcurrentHashMap<>();

    private Task task(String name, boolean ui, CountDownLatch done) {
        return new Task(name, 2, ui) {
            @Override
            public void execute() {
                order.add(name);
                threads.put(name, Thread.currentThread());
                done.countDown();
            }
        };
    }

    /**
     * Idles the main looper and waits 10 ms per round, up to 500 rounds (about 5 s), then fails if
     * any task has not counted down.
     */
    private static void await(CountDownLatch done) throws InterruptedException {
        for (int i = 0; i < 500 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, done.getCount());
    }

    @Test
    public void tasksRunAfterTheirDependenciesOnTheThreadTheyAsk() throws Exception {
        Thread main = Thread.currentThread();
        CountDownLatch done = new CountDownLatch(3);
        Task router = task("T_Router", false, done);
        Task params = task("T_Params", true, done);
        Task callback = task("T_Callback", false, done);
        // Queued in reverse: the order comes from the dependencies only.
        TaskManager.getInstance().getQueue()
                .add(callback).dependOnAll(router, params)
                .add(params).dependOn(router)
                .add(router)
                .setName("test").start();
        await(done);

        assertEquals(Arrays.asList("T_Router", "T_Params", "T_Callback"), order);
        assertNotSame(main, threads.get("T_Router"));
        assertSame(main, threads.get("T_Params"));
        assertNotSame(main, threads.get("T_Callback"));

        // A later queue can depend on a finished task found by name: it runs at once.
        CountDownLatch later = new CountDownLatch(1);
        TaskManager.TaskQueue queue = TaskManager.getInstance().getQueue();
        queue.add(task("T_Later", true, later)).dependOn(queue.getTask("T_Router")).start();
        await(later);
        // Index 3 is the entry after the first three tasks, so T_Later ran only after them.
        assertEquals("T_Later", order.get(3));
    }
}
