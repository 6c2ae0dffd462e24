/*
 * Pairs an integer view type with the data rendered for it.
 */
package com.hy.up91.android.edu.view.main.v2.renderer;

public class TypedItem<T> {
    private int type;
    private T data;

    public int getType() {
        return type;
    }

    public T getData() {
        return data;
    }
}
