/*
 * Holds the single static TaskFactory used to build jobs; setFactory replaces it for every later
 * lookup.
 */
package com.nd.hy.android.download.core.service.task;

public class TaskFactoryHolder {
    private static TaskFactory factory = new TaskFactory();

    public static TaskFactory getFactory() {
        return factory;
    }

    public static void setFactory(final TaskFactory factory) {
        TaskFactoryHolder.factory = factory;
    }
}
