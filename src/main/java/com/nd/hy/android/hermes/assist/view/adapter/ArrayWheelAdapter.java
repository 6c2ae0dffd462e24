/*
 * A wheel adapter over a fixed array: the count is the array length and each item's text is
 * String.valueOf(element), so a null element shows as "null".
 */
package com.nd.hy.android.hermes.assist.view.adapter;

import android.content.Context;

/** Wheel items from an array, shown by their toString(). */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // An index outside the array gives empty text instead of throwing.
        return index >= 0 && index < items.length ? String.valueOf(items[index]) : "";
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length;
    }
}
