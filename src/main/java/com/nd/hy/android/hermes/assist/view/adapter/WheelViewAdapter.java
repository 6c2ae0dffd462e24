/*
 * The contract a wheel relies on: an item count, and a view for each index that may reuse a
 * recycled view.
 */
package com.nd.hy.android.hermes.assist.view.adapter;

import android.view.View;
import android.view.ViewGroup;

/** Items of a WheelView. */
public interface WheelViewAdapter {
    int getItemCount();

    View getItemView(int index, View convertView, ViewGroup parent);
}
