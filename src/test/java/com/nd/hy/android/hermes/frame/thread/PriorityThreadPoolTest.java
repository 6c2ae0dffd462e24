package com.nd.hy.android.hermes.frame.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PriorityThreadPoolTest {

    static class Task implements PriorityRunnable<Task> {
        final int priority;
        final List<Integer> done;
        final CountDownLatch gate;

        Task(int priority, List<Integer> done, CountDownLatch gate) {
            this.priority = priority;
            this.done = done;
            this.gate = gate;
        }

        @Override
        public void run() {
            try {
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            done.add(priority);
        }

        @Override
        public int compareTo(Task o) {
            return priority - o.priority;
        }
    }

    @Test
    public void queuedTasksRunInPriorityOrderAndPlainTasksAreRefused() throws Exception {
        PriorityThreadPool<Task> pool = new PriorityThreadPool<>(1);
        List<Integer> done = new CopyOnWriteArrayList<>();
        CountDownLatch gate = new CountDownLatch(1);
        pool.scheduleTask(new Task(0, done, gate));
        Thread.sleep(100);
        pool.scheduleTask(new Task(3, done, gate));
        pool.scheduleTask(new Task(1, done, gate));
        pool.scheduleTask(new Task(2, done, gate)).cancel(false);
        pool.scheduleTask(new Task(2, done, gate));
        gate.countDown();
        pool.shutdown();
        pool.awaitTermination(5, TimeUnit.SECONDS);

        assertEquals(Arrays.asList(0, 1, 2, 3), done);
        try {
            new PriorityThreadPool<Task>(1).submit(() -> { });
            fail("plain runnables are refused");
        } catch (IllegalAccessError expected) {
        }
    }
}
