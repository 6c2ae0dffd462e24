/*
 * A subclass supplies call and overrides only the hooks it needs. execute runs onPreExecute on the
 * calling thread and then submits one lazily made FutureTask that wraps call. The background Task
 * never lets call's exception escape: it posts either the success path or the failure path to a
 * main-looper Handler, and each path ends with onFinally. By default onInterrupted forwards to
 * onException and onException forwards to onThrowable, so overriding onThrowable alone sees every
 * failure.
 */
package com.nd.smartcan.frame.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Runs call() on a background executor and reports on the main thread: onSuccess with the result
 * or onException with the failure, then onFinally. Exceptions thrown by the callbacks are passed to
 * onThrowable.
 */
public abstract class SafeAsyncTask<ResultT> implements Callable<ResultT> {

    /**
     * One pool of 25 threads, shared by every instance built without its own executor.
     */
    private static final Executor DEFAULT_EXECUTOR = Executors.newFixedThreadPool(25);

    protected Handler handler;
    protected Executor executor;
    protected FutureTask<Void> future;

    public SafeAsyncTask() {
        this.executor = DEFAULT_EXECUTOR;
    }

    public SafeAsyncTask(Executor executor) {
        this.executor = executor;
    }

    public SafeAsyncTask<ResultT> executor(Executor executor) {
        this.executor = executor;
        return this;
    }

    public Executor executor() {
        return executor;
    }

    public FutureTask<Void> future() {
        if (future == null) {
            // Created once and reused, so cancel and isCancelled act on the same task that execute
            // submitted.
            future = new FutureTask<Void>(new Task());
        }
        return future;
    }

    public void execute() {
        // The pre-execute hook runs on the calling thread, as it may touch the views.
        try {
            onPreExecute();
        } catch (Exception e) {
            // A failing pre-execute goes to onException and then onFinally right here, and nothing
            // is submitted.
            try {
                onException(e);
            } finally {
                onFinally();
            }
            return;
        }
        executor.execute(future());
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        if (future == null) {
            // Without a FutureTask there is nothing to cancel, so calling this before execute or
            // future() throws.
            throw new UnsupportedOperationException("You cannot cancel this task before calling future()");
        }
        return future.cancel(mayInterruptIfRunning);
    }

    public boolean isCancelled() {
        return future != null && future.isCancelled();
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
    }

    protected void onFinally() throws RuntimeException {
    }

    private Handler handler() {
        if (handler == null) {
            // Bound to the main looper, so every result callback runs on the main thread,
            // whichever thread ran call.
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private void post(final Runnable runnable) {
        handler().post(runnable);
    }

    private final class Task implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            try {
                final ResultT result = SafeAsyncTask.this.call();
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A task cancelled after call returned skips onSuccess but still
                            // reaches onFinally.
                            if (!isCancelled()) {
                                onSuccess(result);
                            }
                        } catch (Exception e) {
                            onException(e);
                        } finally {
                            onFinally();
                        }
                    }
                });
            } catch (final Exception e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An InterruptedException, for example when cancel(true) interrupts a
                            // blocking call, goes to onInterrupted instead of onException.
                            if (e instanceof InterruptedException) {
                                onInterrupted(e);
                            } else {
                                onException(e);
                            }
                        } finally {
                            onFinally();
                        }
                    }
                });
            }
            // Always null: results travel through the posted runnables, not through the
            // FutureTask's value.
            return null;
        }
    }

}
