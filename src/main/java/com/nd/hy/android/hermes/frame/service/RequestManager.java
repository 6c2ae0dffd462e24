/*
 * Runs each Request on a thread pool by instantiating its handler class reflectively, then posts
 * the outcome to the main looper and calls every listener attached to that request plus the global
 * ones. The running futures, the per-request listener sets and the global set are shared by caller
 * threads, pool threads and the main thread, and every access to them goes through the manager's
 * monitor. A request counts as running from execute until its delivery runs or it is cancelled;
 * whichever comes first wins, so a result reaches listeners at most once.
 */
package com.nd.hy.android.hermes.frame.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.nd.hy.android.commons.util.thread.NamedThreadPool;
import com.nd.hy.android.hermes.frame.base.HermesLogger;
import com.nd.hy.android.hermes.frame.base.Request;
import com.nd.hy.android.hermes.frame.base.RequestHandler;
import com.nd.hy.android.hermes.frame.exception.CustomRequestException;
import com.nd.hy.android.hermes.frame.exception.HermesException;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * 请求管理器：在后台线程池中用请求的 RequestHandler 处理 Request，并在主线程把结果交给监听者
 */
public class RequestManager {

    /**
     * 请求结果监听
     */
    public interface RequestListener {

        void onRequestSuccess(Request request, Bundle resultData);

        void onRequestConnectionError(Request request, int statusCode);

        void onRequestDataError(Request request);

        void onRequestFailed(Request request, Bundle resultData);
    }

    private final Context context;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Keyed by Request, whose equality is its id, so a parceled copy of a request finds the same
     * entry.
     */
    private final Map<Request, Future<?>> running = new HashMap<>();
    private final Map<Request, Set<RequestListener>> listeners = new HashMap<>();
    /**
     * Backed by a WeakHashMap, so a global listener is held weakly and can be collected, and stop
     * receiving results, if the caller keeps no other reference; per-request listeners are held
     * strongly until delivery or cancel.
     */
    private final Set<RequestListener> globalListeners = Collections.newSetFromMap(new WeakHashMap<RequestListener, Boolean>());

    public RequestManager(Context context) {
        // Keeps the application context when there is one, so the manager holds no reference to
        // the passed activity or service.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.executor = new NamedThreadPool(4, "hermes-request");
    }

    /**
     * 提交请求，listener 可为空
     */
    public synchronized void execute(final Request request, RequestListener listener) {
        if (listener != null) {
            attachListener(listener, request);
        }
        // A request with the same id is already in flight, so it is not submitted again; the
        // listener attached above simply joins it and gets the same result.
        if (running.containsKey(request)) {
            return;
        }
        // The future is stored while the lock is held, and a delivery posted by a fast task needs
        // the same lock, so it cannot look for the request before it is in running.
        running.put(request, executor.submit(new Runnable() {
            @Override
            public void run() {
                process(request);
            }
        }));
    }

    /**
     * Stays true after the handler returns, until the posted delivery runs on the main thread.
     */
    public synchronized boolean isRunning(Request request) {
        return running.containsKey(request);
    }

    public synchronized void attachListener(RequestListener listener, Request request) {
        if (listener == null || request == null) {
            return;
        }
        Set<RequestListener> set = listeners.get(request);
        if (set == null) {
            set = new LinkedHashSet<>();
            listeners.put(request, set);
        }
        // The set ignores a listener attached twice, and LinkedHashSet keeps attach order for
        // callbacks.
        set.add(listener);
    }

    public synchronized void detachListener(RequestListener listener, Request request) {
        Set<RequestListener> set = listeners.get(request);
        if (set != null) {
            set.remove(listener);
        }
    }

    /**
     * 添加一个接收所有请求结果的监听
     */
    public synchronized void addListener(RequestListener listener) {
        if (listener != null) {
            globalListeners.add(listener);
        }
    }

    public synchronized void removeListener(RequestListener listener) {
        globalListeners.remove(listener);
        // Also drops the listener from every pending request; sets left empty remain until their
        // request is delivered or cancelled.
        for (Set<RequestListener> set : listeners.values()) {
            set.remove(listener);
        }
    }

    /**
     * 取消一个可取消的请求，其结果不再回调
     */
    public synchronized void cancel(Request request) {
        Future<?> f = running.get(request);
        // A non-cancelable request, or one that is not running, is left alone and still delivers.
        if (f != null && request.isCancelable()) {
            // Interrupts the pool thread if the handler has started; a handler that ignores the
            // interrupt still finishes, but deliver then finds no running entry and drops its
            // result.
            f.cancel(true);
            running.remove(request);
            // The attached listeners are discarded rather than kept for a later run of the same
            // request.
            listeners.remove(request);
        }
    }

    private void process(final Request request) {
        Bundle result;
        try {
            // Needs a public no-argument constructor; a missing class or a failed instantiation
            // falls to the last catch and is reported as a data error.
            RequestHandler handler = request.getHandlerClass().newInstance();
            result = handler.handle(context, request);
            // A handler may return null; listeners then get an empty bundle, never null.
            if (result == null) {
                result = new Bundle();
            }
            final Bundle success = result;
            deliver(request, new Delivery() {
                @Override
                public void to(RequestListener l) {
                    l.onRequestSuccess(request, success);
                }
            });
        } catch (final CustomRequestException e) {
            // Caught ahead of its superclass, so its message and class reach onRequestFailed
            // through failureBundle.
            final Bundle data = failureBundle(e);
            deliver(request, new Delivery() {
                @Override
                public void to(RequestListener l) {
                    l.onRequestFailed(request, data);
                }
            });
        } catch (final HermesException e) {
            HermesLogger.E.print(e);
            final Throwable cause = e.getCause();
            // Only an exact HermesException wrapping an IOException counts as a connection error.
            // For example, new HermesException(new IOException()) goes to
            // onRequestConnectionError, while a HermesException subclass wrapping the same
            // IOException goes to onRequestFailed.
            if (e.getClass() == HermesException.class && cause instanceof IOException) {
                deliver(request, new Delivery() {
                    @Override
                    public void to(RequestListener l) {
                        // No HTTP status is available here, so -1 is passed as statusCode.
                        l.onRequestConnectionError(request, -1);
                    }
                });
            } else {
                // A wrapped plain exception carries no message for the user; the listener's default
                // message is used then.
                final Bundle data = e.getClass() == HermesException.class && cause != null
                        ? new Bundle() : failureBundle(e);
                deliver(request, new Delivery() {
                    @Override
                    public void to(RequestListener l) {
                        l.onRequestFailed(request, data);
                    }
                });
            }
        } catch (Exception e) {
            // Reached by reflection failures and by any other exception the handler throws; these
            // become onRequestDataError with no data.
            HermesLogger.E.print(e);
            deliver(request, new Delivery() {
                @Override
                public void to(RequestListener l) {
                    l.onRequestDataError(request);
                }
            });
        }
    }

    /**
     * Puts "message" only when the exception has one, so listeners must check for the key;
     * "exception" holds the Class object, which is Serializable.
     */
    private static Bundle failureBundle(HermesException e) {
        Bundle data = new Bundle();
        if (e.getMessage() != null) {
            data.putString("message", e.getMessage());
        }
        data.putSerializable("exception", e.getClass());
        return data;
    }

    /**
     * Captures which callback to make, so deliver can pick the targets on the main thread and call
     * each one the same way.
     */
    private interface Delivery {
        void to(RequestListener listener);
    }

    private void deliver(final Request request, final Delivery delivery) {
        // Callbacks always run on the main looper, whatever thread process ran on.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Targets are copied under the lock and called after it is released, so a listener
                // can attach, detach or execute from its callback without modifying a set that is
                // being iterated. Per-request listeners come first in attach order, then global
                // ones; a listener registered both ways is called once.
                Set<RequestListener> targets = new LinkedHashSet<>();
                synchronized (RequestManager.this) {
                    // Removing the entry here also ends the run, so executing the same request
                    // again afterwards starts a new one.
                    if (running.remove(request) == null) {
                        // cancelled
                        return;
                    }
                    Set<RequestListener> set = listeners.remove(request);
                    if (set != null) {
                        targets.addAll(set);
                    }
                    targets.addAll(globalListeners);
                }
                for (RequestListener l : targets) {
                    delivery.to(l);
                }
            }
        });
    }
}
