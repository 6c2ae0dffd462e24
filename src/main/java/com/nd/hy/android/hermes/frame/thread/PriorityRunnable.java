/*
 * Task type that PriorityThreadPool orders using the task's own compareTo.
 */
package com.nd.hy.android.hermes.frame.thread;

public interface PriorityRunnable<T> extends Runnable, Comparable<T> {
}
