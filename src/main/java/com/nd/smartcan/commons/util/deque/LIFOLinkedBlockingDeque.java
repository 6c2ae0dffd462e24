package com.nd.smartcan.commons.util.deque;

import java.util.concurrent.LinkedBlockingDeque;

/** A blocking deque that hands out the newest element first (for LIFO task order). */
public class LIFOLinkedBlockingDeque<T> extends LinkedBlockingDeque<T> {
    private static final long serialVersionUID = 1L;

    @Override
    public boolean offer(T e) {
        return super.offerFirst(e);
    }

    @Override
    public T remove() {
        return super.removeFirst();
    }
}
