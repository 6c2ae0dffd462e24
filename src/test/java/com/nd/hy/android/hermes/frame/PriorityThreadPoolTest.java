/*
 * Checks PriorityThreadPool with a single worker. A first task blocks on a latch while three more
 * are queued, then the latch opens and the order in which they ran is read back. Task appends its
 * priority to a synchronized list when it runs, and orders by that priority. The same pool then
 * gets a plain Runnable through submit, which must throw IllegalAccessError.
 */
package com.nd.hy.android.hermes.frame;

import com.nd.hy.android.hermes.frame.thread.PriorityRunnable;
import com.nd.hy.android.hermes.frame.thread.PriorityThreadPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Queued tasks of the priority pool run in their own order; plain tasks are refused. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = TestHermesApp.class)
public class PriorityThreadPoolTest {

    static class Task implements PriorityRunnable<Task> {
        final int priority;
        final List<Integer> ran;
        final CountDownLatch gate;

        Task(int priority, List<Integer> ran, CountDownLatch gate) {
            this.priority = priority;
            this.ran = ran;
            this.gate = gate;
        }

        @Override
        public void run() {
            try {
                // The first task holds the only worker until the gate opens, so the other three
                // all wait in the queue; the 20-second limit keeps a stuck run from hanging.
                gate.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            ran.add(priority);
        }

        @Override
        public int compareTo(Task other) {
            // Lower values compare first, so the queue hands out 1 before 3 before 9.
            return Integer.compare(priority, other.priority);
        }
    }

    @Test
    public void queuedTasksRunByPriority() throws Exception {
        PriorityThreadPool<Task> pool = new PriorityThreadPool<>(1);
        List<Integer> ran = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch gate = new CountDownLatch(1);
        Future<?> first = pool.scheduleTask(new Task(5, ran, gate));
        List<Future<?>> rest = new ArrayList<>();
        for (int p : new int[]{9, 1, 3}) {
            rest.add(pool.scheduleTask(new Task(p, ran, new CountDownLatch(0))));
        }
        gate.countDown();
        first.get(20, TimeUnit.SECONDS);
        for (Future<?> f : rest) {
            f.get(20, TimeUnit.SECONDS);
        }
        // 5 ran first because it already held the worker; the queued 9, 1 and 3 then ran as 1, 3,
        // 9.
        assertEquals(Arrays.asList(5, 1, 3, 9), ran);

        boolean refused = false;
        try {
            // A plain Runnable is refused with IllegalAccessError, which is an Error rather than
            // an Exception, hence the explicit catch.
            pool.submit(() -> { });
        } catch (IllegalAccessError e) {
            refused = true;
        }
        assertTrue(refused);
        pool.shutdown();
    }
}
