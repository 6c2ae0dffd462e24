/*
 * A base for text wheel adapters: subclasses supply only getItemText and getItemCount, while
 * getItemView creates or reuses the row view and writes the text into it. The text target is
 * chosen again on each call from itemTextResource, so setItemTextResource affects views bound
 * after it.
 */
package com.nd.hy.android.hermes.assist.view.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items that show text: from an item layout (its text view given by id, or the layout
 * itself when it is a TextView), or a plain centred TextView when no layout is given.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    protected final Context context;
    private final int itemResource;
    /**
     * Not final, so setItemTextResource can change it. 0 means no id, and the row itself is used
     * when it is a TextView.
     */
    private int itemTextResource;

    protected AbstractWheelTextAdapter(Context context) {
        // With zero layout and text ids, every row becomes the built-in centred TextView.
        this(context, 0, 0);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItemView(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        // A view is built only when no convertView is passed in; a reused view is not checked
        // against itemResource.
        if (view == null) {
            if (itemResource != 0) {
                view = LayoutInflater.from(context).inflate(itemResource, parent, false);
            } else {
                TextView text = new TextView(context);
                text.setGravity(Gravity.CENTER);
                // 8 dp of top and bottom padding, for example 16 px at density 2.0.
                int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
                text.setPadding(0, pad, 0, pad);
                view = text;
            }
        }
        // If the text id is missing from the row, findViewById returns null and the text is
        // skipped. If no id is set and the row is not a TextView, no text is set either.
        TextView textView = itemTextResource != 0 ? (TextView) view.findViewById(itemTextResource)
                : view instanceof TextView ? (TextView) view : null;
        if (textView != null) textView.setText(getItemText(index));
        return view;
    }
}
