package com.nd.sdp.android.serviceloader.internal;

import java.util.Collection;

/**
 * Registry of the implementation classes of one service interface (the generated Provider_* classes).
 */
public interface IServiceProvider<T> {
    Collection<Class<? extends T>> provide();
}
