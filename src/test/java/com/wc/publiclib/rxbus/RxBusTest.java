/*
 * Checks dispatch on the shared default RxBus. A sent code reaches only the methods annotated with
 * that code, once per object even if the object was registered twice. Each method runs on the
 * thread its thread mode selects, and nothing reaches an object after unregister. Sub records
 * which methods ran and on which thread. Each test unregisters its Sub so that later tests on the
 * same bus start without it.
 */
package com.wc.publiclib.rxbus;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RxBusTest {

    public static class Sub {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch newThreadDone = new CountDownLatch(1);
        /**
         * Volatile because the recording methods may run on the sender thread, the main thread or
         * a new thread while the test thread reads them.
         */
        volatile Thread current, main, newThread;

        @Subscribe(code = 1)
        public void one() {
            calls.add("one");
            current = Thread.currentThread();
        }

        @Subscribe(code = 2)
        public void two() {
            calls.add("two");
        }

        @Subscribe(code = 3, threadMode = ThreadMode.MAIN)
        public void onMain() {
            main = Thread.currentThread();
        }

        @Subscribe(code = 4, threadMode = ThreadMode.NEW_THREAD)
        public void onNewThread() {
            newThread = Thread.currentThread();
            newThreadDone.countDown();
        }
    }

    private final RxBus bus = RxBus.getDefault();

    @Test
    public void callsOnlyMethodsOfThatCodeOnce() {
        Sub sub = new Sub();
        bus.register(sub);
        // Registering the same object a second time must not double the delivery.
        bus.register(sub);
        bus.send(1);
        // No method has code 5, so this send must reach nothing.
        bus.send(5);
        bus.unregister(sub);
        assertEquals(Collections.singletonList("one"), sub.calls);
    }

    @Test
    public void callsOnTheThreadOfItsMode() throws Exception {
        final Sub sub = new Sub();
        bus.register(sub);
        Thread sender = send(1, 3);
        assertSame(sender, sub.current);
        // MAIN-mode delivery is posted to the main looper, which Robolectric runs only when idled,
        // so it has not happened yet.
        assertNull(sub.main);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), sub.main);

        bus.send(4);
        // Waits up to five seconds for the new-thread delivery, so a missing delivery fails the
        // test instead of hanging it.
        assertTrue(sub.newThreadDone.await(5, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), sub.newThread);
        assertNotSame(Looper.getMainLooper().getThread(), sub.newThread);
        bus.unregister(sub);
    }

    @Test
    public void nothingArrivesAfterUnregister() throws Exception {
        Sub sub = new Sub();
        bus.register(sub);
        // Code 3 is queued for the main thread here, but the looper runs only after unregister.
        // The assertion on main therefore shows that queued deliveries are dropped too.
        send(3);
        bus.unregister(sub);
        bus.send(1);
        bus.send(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sub.calls.isEmpty());
        assertNull(sub.main);
    }

    /**
     * Sends each code from a fresh thread and joins that thread. Every synchronous delivery has
     * then finished, and the thread can be compared with Sub.current.
     */
    private Thread send(final int... codes) throws InterruptedException {
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int code : codes) {
                    bus.send(code);
                }
            }
        });
        sender.start();
        sender.join();
        return sender;
    }
}
