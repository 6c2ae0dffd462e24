package com.nd.smartcan.commons.util.looperThread.outInterface;

/** A buffer of pending items that the cycle thread hands to an IDataSave. */
public interface IBuffer<T> {
    IBuffer<T> newEmptyInstance();

    boolean append(T value);

    int size();

    boolean biggerThan(int length);

    boolean clear();

    boolean isEmpty();

    Object getOriginalStorage();

    T getValue(int index);
}
