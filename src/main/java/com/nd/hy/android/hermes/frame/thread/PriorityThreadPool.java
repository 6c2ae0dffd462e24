/*
 * Fixed-size executor whose queue hands out waiting tasks in priority order. scheduleTask wraps
 * each PriorityRunnable in a PriorityFuture, which is Comparable, so the PriorityBlockingQueue
 * sorts it by the task's own compareTo. The inherited submit methods throw, so tasks must go
 * through scheduleTask. Worker threads come from NamedThreadFactory.
 */
package com.nd.hy.android.hermes.frame.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityThreadPool<T extends PriorityRunnable> extends ThreadPoolExecutor {

    public PriorityThreadPool(int threadNum) {
        // Core and maximum sizes are equal and the queue is unbounded, so at most threadNum
        // threads exist. Ordering only affects waiting tasks; the queue head is the smallest
        // element, so a task that compares lower runs first.
        super(threadNum, threadNum, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(),
                new NamedThreadFactory("HermesThreadPool"));
    }

    public Future<?> scheduleTask(T task) {
        if(task==null){
            throw new NullPointerException();
        }
        // The null result makes get() return null once the task completes.
        PriorityFuture<?> f = new PriorityFuture(task, null);
        // Calls execute directly with the wrapped future, so the queue receives a Comparable
        // element.
        execute(f);
        return f;
    }

    @Override
    public Future<?> submit(Runnable task) {
        throw createIllegalTaskError();
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        throw createIllegalTaskError();
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        throw createIllegalTaskError();
    }

    private Error createIllegalTaskError() {
      return  new IllegalAccessError("task must extends PriorityRunnable");
    }

    private class PriorityFuture<V> extends FutureTask<V> implements Comparable {

        private T task;
        @Override
        public int compareTo(Object another) {
            return compareWith((PriorityFuture) another);
        }

        public PriorityFuture(T task, V result) {
            super(task, result);
            this.task = task;
        }

        private T getTask() {
            return task;
        }

        public int compareWith(PriorityFuture<V> priorityFuture) {
            try {
                T task = getTask();
                PriorityRunnable arg0Task = priorityFuture.getTask();
                // Any failure during comparison, such as a ClassCastException, is treated as
                // equal. The enqueue then does not throw, and those tasks have no defined order
                // between them.
                return task.compareTo(arg0Task);
            } catch (Exception e) {
                return 0;
            }

        }
    }


    private static class NamedThreadFactory implements ThreadFactory {

        private final String namePrefix;

        public NamedThreadFactory(String namePrefix) {
            this.namePrefix = namePrefix;
        }

        public Thread newThread(Runnable runnable) {
            // Every worker gets the prefix passed in, followed by its thread id.
            return new NamedThread(runnable, namePrefix);
        }
    }
}
