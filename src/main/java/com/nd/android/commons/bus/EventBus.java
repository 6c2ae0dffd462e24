/*
 * Delivers named events by reflection. post copies the registered receivers, scans each one's
 * declared methods for @ReceiveEvents listing the name, and invokes every match in turn on the
 * posting thread. Registration and removal share one static list for the whole process.
 */
package com.nd.android.commons.bus;

import com.nd.android.commons.bus.ann.ReceiveEvents;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Named events to registered receivers: post(name, data) calls each registered object's methods
 * marked @ReceiveEvents with that name (with the data when the method takes one argument).
 */
public final class EventBus {

    private static final List<Object> sReceivers = new CopyOnWriteArrayList<Object>();

    private EventBus() {
    }

    /**
     * Duplicates are detected by equals, so an object registered twice still receives each event
     * once.
     */
    public static void registerAnnotatedReceiver(Object receiver) {
        if (receiver != null && !sReceivers.contains(receiver)) {
            sReceivers.add(receiver);
        }
    }

    public static void unregisterAnnotatedReceiver(Object receiver) {
        if (receiver != null) {
            sReceivers.remove(receiver);
        }
    }

    public static void post(String name) {
        post(name, null);
    }

    public static void post(String name, Object data) {
        for (Object receiver : new ArrayList<Object>(sReceivers)) {
            // getDeclaredMethods covers only methods declared in the receiver's own class, not
            // inherited ones; setAccessible lets private methods be called.
            for (Method method : receiver.getClass().getDeclaredMethods()) {
                ReceiveEvents ann = method.getAnnotation(ReceiveEvents.class);
                if (ann == null || !matches(ann.name(), name)) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    // A method with no parameters is called without data; any other is given data
                    // as its only argument. A failing call is rethrown as a RuntimeException,
                    // which stops delivery to the remaining methods and receivers.
                    if (method.getParameterTypes().length == 0) {
                        method.invoke(receiver);
                    } else {
                        method.invoke(receiver, data);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private static boolean matches(String[] names, String name) {
        for (String n : names) {
            if (n.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
