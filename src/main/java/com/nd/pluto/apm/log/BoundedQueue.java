package com.nd.pluto.apm.log;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A queue of at most maxSize entries; offering to a full queue drops the oldest entry.
 */
public class BoundedQueue<E> extends ConcurrentLinkedQueue<E> {
    private final int maxSize;

    public BoundedQueue(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public synchronized boolean offer(E e) {
        while (size() >= maxSize) {
            poll();
        }
        return super.offer(e);
    }
}
