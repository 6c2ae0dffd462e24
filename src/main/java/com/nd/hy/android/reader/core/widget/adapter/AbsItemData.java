/*
 * Serializable wrapper around one value that subclasses expose as a counted, indexed list.
 */
package com.nd.hy.android.reader.core.widget.adapter;

import java.io.Serializable;

public abstract class AbsItemData<T> implements Serializable {

    private T mT;

    public AbsItemData(T t) {
        mT = t;
    }

    public T get() {
        return mT;
    }

    public abstract int getCount();

    public abstract Object getItem(int position);
}
