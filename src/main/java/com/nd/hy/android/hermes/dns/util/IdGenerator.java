/*
 * Hands out integer ids from a counter shared by the whole process, starting at 100, through a
 * singleton that is created on first use.
 */
package com.nd.hy.android.hermes.dns.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * id生成器
 */
public class IdGenerator {
    private static IdGenerator instance = null;
    private static AtomicInteger counter = new AtomicInteger(100);

    public static synchronized IdGenerator getInstance() {
        if (instance == null) {
            instance = new IdGenerator();
        }
        return instance;
    }

    public synchronized int nextId() {
        int id = counter.getAndIncrement();
        // Ids run from 100 to 65534. When the counter returns 65535, it is replaced and 100 is
        // returned, and the next call returns 101.
        if (id >= 65535) {
            counter = new AtomicInteger(100);
            id = counter.getAndIncrement();
        }
        return id;
    }
}
