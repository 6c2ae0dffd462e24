/*
 * Limits how many asynchronous Dao calls run at once and tracks synchronous ones, so all of them
 * can be cancelled together. enqueue() starts a call on the pool while fewer than MAX_REQUESTS are
 * running and otherwise parks it in readyAsyncCalls. When a running async call reports finished(),
 * a waiting call is promoted. The three queues are read and changed under this object's monitor.
 */
package com.nd.smartcan.frame.smtDao;

import android.support.annotation.Nullable;

import com.nd.smartcan.thread.MAFThreadPoolExecutor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

/**
 * 该类作用是调度异步Dao请求，通过线程池 同步/异步队列 调度Dao请求。
 */
public final class DaoDispatcher {
    /* 最大Dao请求量 */
    private static final int MAX_REQUESTS = 5;

    @Nullable
    private ExecutorService executorService; // 线程池

    /* 异步等待Dao请求队列 超过最大请求时，超出的请求数将进入等待队列 */
    private final Deque<DaoRealCall.AsyncCall> readyAsyncCalls = new ArrayDeque<>();

    /* 异步运行中Dao请求队列 包含取消的Dao请求 */
    private final Deque<DaoRealCall.AsyncCall> runningAsyncCalls = new ArrayDeque<>();

    /* 同步请求队列 包含执行中/取消 */
    private final Deque<DaoRealCall> runningSyncCalls = new ArrayDeque<>();

    /**
     * 获取线程池，首次调用时创建
     */
    public synchronized ExecutorService executorService() {
        // Because the method is synchronized, concurrent first callers all get one pool, and later
        // calls reuse it.
        if (executorService == null) {
            // Going by the labelled arguments, the pool has no fixed thread limit. The limit on
            // concurrent async calls comes from the MAX_REQUESTS checks instead.
            executorService = MAFThreadPoolExecutor.instance().getMAFOnlyThreadPool(
                    this.getClass(),        // 任务类
                    0,                      // 核心线程数
                    Integer.MAX_VALUE,      // 最大线程数
                    60L, TimeUnit.SECONDS,  // 线程保持存活时间
                    new SynchronousQueue<>(), // 阻塞线程队列  SynchronousQueue不缓冲
                    DaoUtils.threadFactory("Dao Dispatcher", false)  // 新建线程工厂
            );
        }
        return executorService;
    }

    /**
     * 将异步请求进入队列，根据队列调度运行
     * 1. 如果异步Dao请求操作队列达到当前Dao操作队列最大值则需进入等待队列
     * 2. 如果当前异步Dao队列小于当前Dao操作队列最大值，则运行操作
     */
    synchronized void enqueue(DaoRealCall.AsyncCall call) {
        // 添加请求队列
        if (runningAsyncCalls.size() < MAX_REQUESTS) {
            // With MAX_REQUESTS at 5, the first five calls start at once. The sixth finds a size
            // of 5 and waits in readyAsyncCalls.
            runningAsyncCalls.add(call);
            executorService().execute(call);  // 使用线程池来执行请求操作
        } else {
            readyAsyncCalls.add(call);   // 添加到等待队列
        }
    }

    /**
     * 取消所有的Dao请求操作
     */
    public synchronized void cancelAll() {
        // Cancelling only sets each call's interrupt flag. Calls stay in their queues until
        // finished() removes them, and waiting calls still run once they are promoted.
        for (DaoRealCall.AsyncCall call : readyAsyncCalls) {
            call.get().cancel();
        }

        for (DaoRealCall.AsyncCall call : runningAsyncCalls) {
            call.get().cancel();
        }

        for (DaoRealCall call : runningSyncCalls) {
            call.cancel();
        }
    }

    /**
     * 将等待队列中的请求放入线程池中
     */
    private void promoteCalls() {
        // Called only from finished() while this object's lock is held, so the checks and the
        // moves between queues happen together.
        if (runningAsyncCalls.size() >= MAX_REQUESTS) return; // 达到最大请求数
        if (readyAsyncCalls.isEmpty()) return; // 没有等待的请求

        // 在小于最大请求数时将等待的任务逐个加入
        do {
            DaoRealCall.AsyncCall call = readyAsyncCalls.poll();
            runningAsyncCalls.add(call);
            executorService().execute(call);
        } while (runningAsyncCalls.size() < MAX_REQUESTS);
    }

    /**
     * 调度框架将同步DaoRealCall操作加入队列当中
     *
     * @param call 同步DaoRealCall操作
     */
    synchronized void executed(DaoRealCall call) {
        // 同步队列中不受线程池限制
        runningSyncCalls.add(call);
    }

    /**
     * 调度框架移除异步DaoRealCall队列
     */
    void finished(DaoRealCall.AsyncCall call) {
        // Only async completion promotes waiting calls, because synchronous calls never take a
        // slot in runningAsyncCalls.
        finished(runningAsyncCalls, call, true);
    }

    /**
     * 调度框架移除同步DaoRealCall队列
     */
    void finished(DaoRealCall call) {
        finished(runningSyncCalls, call, false);
    }

    /**
     * 从某队列中移除Dao操作请求
     * @param calls 指定队列
     * @param call 需要移除的Dao操作
     * @param promoteCalls 指明将异步Dao请求从等待队列中加入到异步请求队列中
     * @param <T> 泛型，用于类型约束
     */
    private <T> void finished(Deque<T> calls, T call, boolean promoteCalls) {
        synchronized (this) {
            // Each call must be finished exactly once. A second finish, or a finish for a call
            // never queued here, throws AssertionError.
            if (!calls.remove(call)) throw new AssertionError("DaoCall wasn't in-flight!");

            // 将等待的请求放入异步调度中，如果有
            if (promoteCalls) promoteCalls();
        }
    }
}
