/*
 * load only stores the interface. Each iterator call looks the registry class up by name, asks it
 * for the implementation classes and builds a new instance of each, so two iterations yield
 * separate objects. A missing registry is logged as a warning and yields an empty iterator; each
 * class that cannot be built is logged and left out.
 */
package com.nd.sdp.android.serviceloader;

import android.util.Log;

import com.nd.sdp.android.serviceloader.exception.FetchException;
import com.nd.sdp.android.serviceloader.internal.IServiceProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Loads the implementations of a service interface from its registry class, named
 * Provider_&lt;InterfaceSimpleName&gt; in the interface's package. Each implementation is created with
 * its no-argument constructor; one that cannot be created is skipped.
 */
public class AnnotationServiceLoader<S> implements ServiceLoader<S>, Iterable<S> {
    private static final String TAG = "AnnotationServiceLoader";
    private static final String PROVIDER_PREFIX = "Provider_";

    private final Class<S> service;

    private AnnotationServiceLoader(Class<S> service) {
        this.service = service;
    }

    /**
     * No caching: every call returns a new loader, and every iteration repeats the lookup.
     */
    public static <S> AnnotationServiceLoader<S> load(Class<S> service) {
        return new AnnotationServiceLoader<>(service);
    }

    @Override
    public Iterator<S> iterator() {
        // Instances are built eagerly here, so all constructors run before the caller sees the
        // first element.
        List<S> result = new ArrayList<>();
        for (Class<? extends S> clazz : getImplClasses()) {
            try {
                result.add(fetch(clazz));
            } catch (FetchException e) {
                Log.w(TAG, "cannot create " + clazz.getName(), e);
            }
        }
        return result.iterator();
    }

    @SuppressWarnings("unchecked")
    private Collection<Class<? extends S>> getImplClasses() {
        String name = service.getName();
        // Keeps everything up to and including the last dot. For example, com.a.Outer$Inner gives
        // com.a. and the registry name com.a.Provider_Inner; an interface in the default package
        // gives an empty prefix.
        String pkg = name.substring(0, name.lastIndexOf('.') + 1);
        try {
            Class<?> provider = Class.forName(pkg + PROVIDER_PREFIX + service.getSimpleName());
            IServiceProvider<S> instance = (IServiceProvider<S>) provider.newInstance();
            return instance.provide();
        } catch (Throwable e) {
            Log.w(TAG, "no provider for " + name, e);
            return Collections.emptyList();
        }
    }

    private S fetch(Class<? extends S> clazz) throws FetchException {
        try {
            // Needs an accessible no-argument constructor; abstract classes, interfaces and
            // constructor exceptions all end up wrapped in FetchException.
            return clazz.newInstance();
        } catch (Throwable e) {
            throw new FetchException(e);
        }
    }
}
