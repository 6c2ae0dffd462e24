package com.nd.android.lesson.course.detail;

/**
 * A callback receiving a single value.
 */
public interface ValueCallback2<T> {
    void accept(T value);
}
