/*
 * Adapts the component that holds a Reader, supplying context, fragment manager and active state,
 * and releasing the reader on request.
 */
package com.nd.hy.android.reader;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import java.lang.ref.SoftReference;

public abstract class ReaderHost<T> {

    /**
     * A soft reference lets the held component be reclaimed under memory pressure, so get() may
     * return null.
     */
    protected SoftReference<T> hostReference;

    public ReaderHost(T host) {
        hostReference = new SoftReference<T>(host);
    }

    public abstract boolean isActive();

    public abstract void setActive(boolean isActive);

    public abstract Context getContext();

    public abstract FragmentManager getFragmentManager();

    /**
     * 释放Reader 资源(将Reader从Container中移除)
     *
     * @param reader 待移除Reader对象
     */
    public void unloadReader(Reader reader) {
        reader.unloadPlugin();
    }
}
