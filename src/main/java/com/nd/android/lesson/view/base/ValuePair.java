/*
 * Immutable pairing of an int index with a value of any type; both are fixed at construction and
 * only read afterwards.
 */
package com.nd.android.lesson.view.base;

public class ValuePair<T> {
    private int index;
    private T value;

    public ValuePair(int index, T value) {
        this.index = index;
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public T getValue() {
        return value;
    }
}
