/*
 * Registers three Recorder listeners on the static EventBus, posts EventMessages from the main
 * thread and from a worker, and reads back which threads each listener ran on. Two listeners share
 * type T_LOGIN with MAIN and BACKGROUND modes, while the third listens for T_LOGOUT with no mode
 * and must hear nothing. Because the bus is static, the finally block unregisters all three so no
 * listener leaks into other tests.
 */
package com.lanrato.riversdk.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrato.riversdk.core.eventbus.model.ThreadMode;
import com.lanrato.riversdk.event.Event;
import com.lanrato.riversdk.event.EventMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    static class Recorder extends EventListener2<Event> {
        /**
         * CopyOnWriteArrayList, because onReceive may run on a background worker while the test
         * thread reads the list.
         */
        final List<Thread> threads = new CopyOnWriteArrayList<>();
        /**
         * The latch opens on the first delivery and later deliveries leave it open, so it only
         * shows that at least one event arrived.
         */
        final CountDownLatch received = new CountDownLatch(1);

        Recorder(ThreadMode mode, String type) {
            super(mode, type, true, false, 0L, false);
        }

        @Override
        public void onReceive(Event event) {
            threads.add(Thread.currentThread());
            received.countDown();
        }
    }

    private static void post(String type) {
        EventBus.post(new EventMessage(type, new Event(1, "success", Collections.emptyMap())));
    }

    @Test
    public void eventsReachOnlyTheirListenersOnTheThreadTheyAsk() throws Exception {
        Thread main = Thread.currentThread();
        Recorder onMain = new Recorder(ThreadMode.MAIN, "T_LOGIN");
        Recorder inBackground = new Recorder(ThreadMode.BACKGROUND, "T_LOGIN");
        Recorder otherType = new Recorder(null, "T_LOGOUT");
        EventBus.register(onMain);
        EventBus.register(inBackground);
        EventBus.register(otherType);
        try {
            // Posted on the main thread: the MAIN listener at once, the BACKGROUND one on a worker.
            post("T_LOGIN");
            // The MAIN listener has already run by the time post returns, with no looper idle, so
            // a post made on the main thread delivers to it synchronously.
            assertEquals(1, onMain.threads.size());
            assertSame(main, onMain.threads.get(0));
            assertTrue(inBackground.received.await(5, TimeUnit.SECONDS));
            assertNotSame(main, inBackground.threads.get(0));

            // Posted on a worker: the MAIN listener waits for the main looper.
            Thread worker = new Thread(() -> post("T_LOGIN"));
            worker.start();
            worker.join();
            // Still one entry after the worker has finished: the worker's post queued the MAIN
            // delivery on the main looper instead of running it on the worker.
            assertEquals(1, onMain.threads.size());
            // Robolectric's main looper is paused, so idle() is what runs the queued delivery.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, onMain.threads.size());
            assertSame(main, onMain.threads.get(1));

            assertTrue(otherType.threads.isEmpty());
        } finally {
            EventBus.unregister(onMain);
            EventBus.unregister(inBackground);
            EventBus.unregister(otherType);
        }
    }
}
