/*
 * Names every thread it creates "apm-block" followed directly by the given name, with no
 * separator, so all threads from one factory share that name.
 */
package com.nd.sdp.anrmonitor.core;

import java.util.concurrent.ThreadFactory;

/**
 * A ThreadFactory with a unified package prefix
 */
final class SingleThreadFactory implements ThreadFactory {
    private final String threadName;

    SingleThreadFactory(String name) {
        threadName = "apm-block" + name;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, threadName);
    }
}
