/*
 * Immutable pair of an int index and a value of any type; the constructor sets both and there are
 * no setters.
 */
package com.nd.hy.android.hermes.assist.model;

public class IndexedValue<T> {
    private int index;
    private T value;

    public IndexedValue(int index, T value) {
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
