/*
 * Lets modules call each other's methods by name through reflection. register scans an object's
 * class and its superclasses for ExportMethod methods. It maps each export name to that method
 * plus a weak reference to the object. invoke looks the name up and calls the method on that
 * object. Every access to the map is synchronized on METHODS.
 */
package com.nd.hy.android.commons.bridge;

import android.util.Log;

import com.nd.hy.android.commons.bridge.ann.ExportMethod;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 模块间方法桥：register 登记对象中带 {@link ExportMethod} 的方法，之后可按名字调用；
 * 同名方法以最后登记的为准，unregister 移除该对象的全部方法
 */
public final class BridgeManager {

    private static final String TAG = "BridgeManager";

    /**
     * Targets are held weakly, so registering does not keep them alive. Once a target is
     * collected, its names act as unregistered and invoke returns null.
     */
    private static final class Entry {
        final WeakReference<Object> target;
        final Method method;

        Entry(Object target, Method method) {
            this.target = new WeakReference<>(target);
            this.method = method;
        }
    }

    private static final Map<String, Entry> METHODS = new HashMap<>();

    private BridgeManager() {
    }

    public static void register(Object target) {
        if (target == null) {
            return;
        }
        synchronized (METHODS) {
            // Subclass methods are visited first, so a superclass method with the same export name
            // replaces the subclass one in the map.
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    ExportMethod export = m.getAnnotation(ExportMethod.class);
                    if (export != null) {
                        m.setAccessible(true);
                        METHODS.put(export.name(), new Entry(target, m));
                    }
                }
            }
        }
    }

    public static void unregister(Object target) {
        synchronized (METHODS) {
            Iterator<Entry> it = METHODS.values().iterator();
            while (it.hasNext()) {
                Object t = it.next().target.get();
                // Also drops entries whose targets were already collected.
                if (t == null || t == target) {
                    it.remove();
                }
            }
        }
    }

    /**
     * 按名字调用已登记的方法
     *
     * @return 方法的返回值；没有登记该名字或调用失败时为 null
     */
    public static Object invoke(String name, Object... args) {
        Entry entry;
        synchronized (METHODS) {
            entry = METHODS.get(name);
        }
        Object target = entry == null ? null : entry.target.get();
        if (target == null) {
            Log.w(TAG, "no method exported as " + name);
            return null;
        }
        // The call runs outside the lock, so exported methods may themselves register or invoke.
        // Reflection failures and exceptions thrown by the method are logged and give null.
        try {
            return entry.method.invoke(target, args);
        } catch (Exception e) {
            Log.e(TAG, "calling " + name + " failed", e);
            return null;
        }
    }
}
