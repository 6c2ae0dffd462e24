/*
 * Delivers named events on the main thread. post and postSticky queue a Pending runnable on a
 * main-looper Handler. When it runs, dispatch calls every live receiver's ReceiveEvents methods
 * for that name, then every BusEventListener registered for it. Receivers are held weakly and
 * scanned once per class by findMethods; listeners are held strongly until unregisterListener.
 * Sticky events are also stored and replayed by register and registerListener. LOCK guards the
 * receiver, listener, sticky and pending collections, while methodCache has its own lock.
 */
package com.nd.hy.android.commons.bus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nd.hy.android.commons.bus.ann.ReceiveEvents;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 以事件名分发的事件总线。<br/>
 * 接收者：register(obj) 后，其带 {@link ReceiveEvents} 的方法在主线程收到同名事件；
 * 或用 registerListener 注册 {@link BusEventListener}。<br/>
 * 粘性事件（postSticky）会保留，之后注册的接收者也会收到，直到 clearStickyEvents。
 */
public final class EventBus2 {

    private static final String TAG = "EventBus2";

    /**
     * Every dispatch goes through this handler, so even a post made on the main thread is
     * delivered on a later turn of the looper, never inside post.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static final Object LOCK = new Object();

    /** 已注册的接收者（弱引用）及其事件方法 */
    private static final List<Receiver> receivers = new ArrayList<>();

    /**
     * Keyed by listener, so registering the same listener again replaces its event list; insertion
     * order sets the notification order.
     */
    private static final Map<BusEventListener, List<String>> listeners = new LinkedHashMap<>();

    /**
     * Holds one value per name, so posting the same sticky event again replaces the stored data.
     */
    private static final Map<String, Object> stickyEvents = new LinkedHashMap<>();

    /** 已投递、尚未在主线程分发的事件 */
    private static final List<Pending> pendingEvents = new ArrayList<>();

    /**
     * Caches findMethods results per class. The same map is shared by every Receiver of that
     * class, so it must not be changed after caching.
     */
    private static final Map<Class<?>, Map<String, List<Method>>> methodCache = new HashMap<>();

    /**
     * Marks an event posted without data. It becomes null before reaching any receiver or
     * listener, so handlers cannot tell it apart from posting null.
     */
    private static final Object NO_DATA = new Object();

    /** 本线程正在分发给接收者的事件 */
    private static final ThreadLocal<List<String>> delivering = new ThreadLocal<List<String>>() {
        // Each thread keeps the names whose receiver methods are running right now. invoke adds
        // and removes one entry per call, so nested deliveries of one name stack up.
        @Override
        protected List<String> initialValue() {
            return new ArrayList<>();
        }
    };

    private EventBus2() {
    }

    private static final class Receiver {
        final WeakReference<Object> target;
        final Map<String, List<Method>> methods;

        Receiver(Object target, Map<String, List<Method>> methods) {
            this.target = new WeakReference<>(target);
            this.methods = methods;
        }
    }

    private static final class Pending implements Runnable {
        final String event;
        final Object data;

        Pending(String event, Object data) {
            this.event = event;
            this.data = data;
        }

        @Override
        public void run() {
            synchronized (LOCK) {
                // clearEvents takes the Pending out of this list, so an event cleared after the
                // handler already dequeued its runnable is still skipped. remove uses identity, so
                // it matches exactly this post.
                if (!pendingEvents.remove(this)) {
                    return;
                }
            }
            dispatch(event, data);
        }
    }

    // ---------------- 注册 ----------------

    public static void register(Object receiver) {
        if (receiver == null) {
            return;
        }
        // Looked up before taking LOCK; findMethods uses its own lock while it reflects over the
        // class chain.
        Map<String, List<Method>> methods = findMethods(receiver.getClass());
        Map<String, Object> sticky;
        synchronized (LOCK) {
            for (Receiver r : receivers) {
                // Registering an object that is already registered does nothing, and nothing is
                // replayed.
                if (r.target.get() == receiver) {
                    return;
                }
            }
            receivers.add(new Receiver(receiver, methods));
            // Sticky events are copied under the lock and replayed after it, directly on the
            // calling thread rather than the main thread.
            sticky = new LinkedHashMap<>(stickyEvents);
        }
        for (Map.Entry<String, Object> e : sticky.entrySet()) {
            List<Method> list = methods.get(e.getKey());
            if (list != null) {
                for (Method m : list) {
                    invoke(receiver, m, e.getValue(), e.getKey());
                }
            }
        }
    }

    public static void unregister(Object receiver) {
        synchronized (LOCK) {
            Iterator<Receiver> it = receivers.iterator();
            while (it.hasNext()) {
                Object t = it.next().target.get();
                if (t == null || t == receiver) {
                    it.remove();
                }
            }
        }
    }

    public static void registerListener(BusEventListener listener, String... events) {
        if (listener == null) {
            return;
        }
        Map<String, Object> sticky;
        synchronized (LOCK) {
            // The list is copied, so later changes to the caller's array do not alter the
            // subscription.
            listeners.put(listener, new ArrayList<>(Arrays.asList(events)));
            sticky = new LinkedHashMap<>(stickyEvents);
        }
        for (String event : events) {
            if (sticky.containsKey(event)) {
                // Replay reaches the listener on the calling thread, once for each requested name
                // that is sticky.
                notifyListener(listener, event, sticky.get(event));
            }
        }
    }

    public static void unregisterListener(BusEventListener listener) {
        synchronized (LOCK) {
            listeners.remove(listener);
        }
    }

    // ---------------- 投递 ----------------

    public static void post(String event) {
        post(event, NO_DATA);
    }

    /**
     * 接收者在处理某事件时再投递同名事件，即表示该事件已被消费：清除其粘性及未分发的副本，不再重复分发
     */
    public static void post(String event, Object data) {
        // delivering is filled only by invoke, so this consume path applies when a ReceiveEvents
        // method posts the name it is handling, not when a BusEventListener callback does.
        // Receivers already picked for the dispatch in progress still get the event.
        if (delivering.get().contains(event)) {
            clearStickyEvents(event);
            clearEvents(event);
            return;
        }
        enqueue(event, data);
    }

    public static void postEvent(String event) {
        post(event);
    }

    public static void postEvent(String event, Object data) {
        post(event, data);
    }

    public static void postEvent(String[] events) {
        postEvents(events);
    }

    public static void postEvents(String[] events) {
        for (String event : events) {
            post(event);
        }
    }

    /**
     * 投递粘性事件：保留到 clearStickyEvents，之后注册的接收者也会收到
     */
    public static void postSticky(String event) {
        postSticky(event, NO_DATA);
    }

    public static void postSticky(String event, Object data) {
        synchronized (LOCK) {
            // The stored copy serves later registrations, and the queued copy reaches those
            // registered now.
            stickyEvents.put(event, data);
        }
        enqueue(event, data);
    }

    public static void postStickyEvent(String event) {
        postSticky(event);
    }

    public static void postStickyEvent(String event, Object data) {
        postSticky(event, data);
    }

    /**
     * 清除尚未分发的事件；不传事件名时清除全部
     */
    public static void clearEvents(String... events) {
        synchronized (LOCK) {
            Iterator<Pending> it = pendingEvents.iterator();
            while (it.hasNext()) {
                Pending p = it.next();
                // With no names, every pending event matches. removeCallbacks also drops the
                // runnable from the main queue.
                if (events.length == 0 || Arrays.asList(events).contains(p.event)) {
                    MAIN.removeCallbacks(p);
                    it.remove();
                }
            }
        }
    }

    public static void removeEvents(String[] events) {
        clearEvents(events);
    }

    /**
     * 清除粘性事件；不传事件名时清除全部
     */
    public static void clearStickyEvents(String... events) {
        synchronized (LOCK) {
            if (events.length == 0) {
                stickyEvents.clear();
            } else {
                for (String event : events) {
                    stickyEvents.remove(event);
                }
            }
        }
    }

    public static void removeStickyEvents(String[] events) {
        clearStickyEvents(events);
    }

    // ---------------- 分发 ----------------

    private static void enqueue(String event, Object data) {
        Pending p = new Pending(event, data);
        synchronized (LOCK) {
            // The Pending is added to the list before it is posted, so Pending.run finds it unless
            // clearEvents removed it first.
            pendingEvents.add(p);
        }
        MAIN.post(p);
    }

    private static void dispatch(String event, Object data) {
        List<Object[]> calls = new ArrayList<>();
        List<BusEventListener> ls = new ArrayList<>();
        synchronized (LOCK) {
            // Targets and methods are gathered under the lock and called after it, so handlers can
            // register, unregister or post meanwhile. The strong references in calls keep targets
            // alive until the loop ends.
            Iterator<Receiver> it = receivers.iterator();
            while (it.hasNext()) {
                Receiver r = it.next();
                Object t = r.target.get();
                if (t == null) {
                    it.remove();
                    continue;
                }
                List<Method> list = r.methods.get(event);
                if (list != null) {
                    for (Method m : list) {
                        calls.add(new Object[]{t, m});
                    }
                }
            }
            for (Map.Entry<BusEventListener, List<String>> e : listeners.entrySet()) {
                if (e.getValue().contains(event)) {
                    ls.add(e.getKey());
                }
            }
        }
        // Receivers are called before listeners. An exception rethrown by invoke ends this loop,
        // so later receivers and all listeners miss the event.
        for (Object[] c : calls) {
            invoke(c[0], (Method) c[1], data, event);
        }
        for (BusEventListener l : ls) {
            notifyListener(l, event, data);
        }
    }

    @SuppressWarnings("unchecked")
    private static void notifyListener(BusEventListener listener, String event, Object data) {
        listener.onEvent(event, data == NO_DATA ? null : data);
    }

    private static void invoke(Object target, Method method, Object data, String event) {
        delivering.get().add(event);
        try {
            // Zero-parameter methods get no data, and a one-parameter method gets the data or
            // null. A primitive parameter with no data is skipped with a warning.
            if (method.getParameterTypes().length == 0) {
                method.invoke(target);
            } else {
                Object arg = data == NO_DATA ? null : data;
                Class<?> type = method.getParameterTypes()[0];
                if (arg == null && type.isPrimitive()) {
                    Log.w(TAG, "event without data for " + method);
                    return;
                }
                method.invoke(target, arg);
            }
        } catch (IllegalAccessException | IllegalArgumentException e) {
            // Data of the wrong type for the parameter ends up here and is only logged.
            Log.e(TAG, "cannot deliver event to " + method, e);
        } catch (InvocationTargetException e) {
            // A failure thrown by the handler itself is rethrown unwrapped when it is a
            // RuntimeException or Error, and wrapped in RuntimeException otherwise.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } finally {
            // Removes one occurrence, so an outer delivery of the same name stays marked.
            delivering.get().remove(event);
        }
    }

    private static Map<String, List<Method>> findMethods(Class<?> cls) {
        synchronized (methodCache) {
            Map<String, List<Method>> found = methodCache.get(cls);
            if (found != null) {
                return found;
            }
            found = new HashMap<>();
            java.util.Set<String> seen = new java.util.HashSet<>();
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                String name = c.getName();
                // Scanning stops at the first class under android. or java., so those superclasses
                // are never reflected over.
                if (name.startsWith("android.") || name.startsWith("java.")) {
                    break;
                }
                for (Method m : c.getDeclaredMethods()) {
                    ReceiveEvents ann = m.getAnnotation(ReceiveEvents.class);
                    // Methods with more than one parameter are ignored. The seen key is the name
                    // plus the parameter types, and subclasses come first. So an annotated
                    // override and its annotated superclass method register once, and calling that
                    // method reflectively still runs the override.
                    if (ann == null || m.getParameterTypes().length > 1
                            || !seen.add(m.getName() + Arrays.toString(m.getParameterTypes()))) {
                        continue;
                    }
                    m.setAccessible(true);
                    // One method may serve several names: @ReceiveEvents(name = {"a", "b"}) on f()
                    // gives a -> [f] and b -> [f].
                    for (String event : ann.name()) {
                        List<Method> list = found.get(event);
                        if (list == null) {
                            list = new ArrayList<>();
                            found.put(event, list);
                        }
                        list.add(m);
                    }
                }
            }
            methodCache.put(cls, found);
            return found;
        }
    }

    // Further names the exercise screens use for post.

    public static void send(String event) {
        // These aliases, like the postEvent and postEventData forms above, go straight to post and
        // behave the same.
        post(event);
    }

    public static void sendEvent(String event) {
        post(event);
    }

    public static void sendEvent(String event, Object data) {
        post(event, data);
    }

    public static void postEventData(String event, Object data) {
        post(event, data);
    }

    public static void postEventWithData(String event, Object data) {
        post(event, data);
    }
}
