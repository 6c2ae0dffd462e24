/*
 * Names the Activity lifecycle callbacks, in the order they run.
 */
package com.nd.hy.android.hermes.frame.lifecycle;

/**
 * Activity 生命周期事件
 */
public enum ActivityEvent {

    CREATE,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY
}
