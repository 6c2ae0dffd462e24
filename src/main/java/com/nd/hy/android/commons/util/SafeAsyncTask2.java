/*
 * Runs call() on a background executor and reports back on the main thread. execute runs
 * onPreExecute on the calling thread and submits doCall. doCall posts exactly one outcome callback
 * through postResult, which always follows it with onFinally. By default onInterrupted forwards to
 * onException, which forwards to onThrowable, which logs.
 */
package com.nd.hy.android.commons.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InterruptedIOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 安全的异步任务：call() 在后台线程执行，结果与异常回调在主线程执行，
 * 异常不会抛出到线程外。回调顺序：onPreExecute（调用线程）→ call（后台）→
 * onSuccess / onInterrupted / onException / onThrowable → onFinally（主线程）。
 */
public abstract class SafeAsyncTask2<ResultT> implements Callable<ResultT> {

    private static final String TAG = "SafeAsyncTask2";

    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    /**
     * A shared cached pool of daemon threads, created as needed and named SafeAsyncTask-1,
     * SafeAsyncTask-2 and so on.
     */
    private static final ExecutorService DEFAULT_EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "SafeAsyncTask-" + THREAD_COUNT.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final ExecutorService executor;
    private Future<?> future;

    public SafeAsyncTask2() {
        this(DEFAULT_EXECUTOR);
    }

    public SafeAsyncTask2(ExecutorService executor) {
        this.executor = executor;
    }

    public void execute() {
        try {
            // If onPreExecute throws, call never runs and no future is kept, so cancel and
            // isCancelled return false. onException and then onFinally still run on the main
            // thread.
            onPreExecute();
        } catch (final Exception e) {
            postResult(new Runnable() {
                @Override
                public void run() {
                    onException(e);
                }
            });
            return;
        }
        future = executor.submit(new Runnable() {
            @Override
            public void run() {
                doCall();
            }
        });
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        // With no future, before execute or after a failed onPreExecute, this returns false.
        // Cancelling before the task starts means doCall never runs, and no callback is made, not
        // even onFinally.
        return future != null && future.cancel(mayInterruptIfRunning);
    }

    public boolean isCancelled() {
        return future != null && future.isCancelled();
    }

    private void doCall() {
        try {
            final ResultT result = call();
            postResult(new Runnable() {
                @Override
                public void run() {
                    // A task cancelled after call returned skips onSuccess, but postResult still
                    // runs onFinally. An exception thrown by onSuccess goes to onException.
                    if (isCancelled()) {
                        return;
                    }
                    try {
                        onSuccess(result);
                    } catch (Exception e) {
                        onException(e);
                    }
                }
            });
        } catch (final Exception e) {
            postResult(new Runnable() {
                @Override
                public void run() {
                    // Failure paths do not check cancellation, so if call throws after
                    // cancel(true) interrupts it, onInterrupted still runs.
                    if (e instanceof InterruptedException || e instanceof InterruptedIOException) {
                        onInterrupted(e);
                    } else {
                        onException(e);
                    }
                }
            });
        } catch (final Throwable t) {
            // Errors and other throwables that are not Exceptions go straight to onThrowable.
            postResult(new Runnable() {
                @Override
                public void run() {
                    onThrowable(t);
                }
            });
        }
    }

    /** 在主线程运行回调，随后运行 onFinally */
    private void postResult(final Runnable callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.run();
                } finally {
                    // onFinally runs even if the callback throws, and that exception then
                    // continues up the main looper.
                    onFinally();
                }
            }
        });
    }

    protected void onPreExecute() throws Exception {
    }

    protected void onSuccess(ResultT t) throws Exception {
    }

    protected void onInterrupted(Exception e) {
        onException(e);
    }

    protected void onException(Exception e) throws RuntimeException {
        onThrowable(e);
    }

    protected void onThrowable(Throwable t) throws RuntimeException {
        Log.e(TAG, "Throwable caught during background processing", t);
    }

    protected void onFinally() throws RuntimeException {
    }
}
