/*
 * A ListView that takes a StickyListHeadersAdapter and wraps it in a plain BaseAdapter. Count,
 * items and ids pass straight through. Change notifications are forwarded by an observer that is
 * registered when the wrapper is built. Each row is a new vertical LinearLayout holding the item
 * view, with the header view above it when that row opens a section.
 */
package com.hy.up91.android.edu.view.stickylist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A list whose rows are grouped under section headers: the first row of each section (by the
 * adapter's header id) is shown below its header view.
 */
public class StickyListHeadersListView extends ListView {

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(final StickyListHeadersAdapter adapter) {
        super.setAdapter(new BaseAdapter() {
            {
                adapter.registerDataSetObserver(new android.database.DataSetObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onInvalidated() {
                        notifyDataSetInvalidated();
                    }
                });
            }

            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new container is made on every call, and null is passed as convertView, so the
                // wrapped adapter builds fresh views for every row.
                LinearLayout row = new LinearLayout(parent.getContext());
                row.setOrientation(LinearLayout.VERTICAL);
                // A row opens a section when it is the first row or its header id differs from the
                // previous row's. For example, ids 5, 5, 9 put headers on rows 0 and 2.
                if (position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1)) {
                    row.addView(adapter.getHeaderView(position, null, row));
                }
                row.addView(adapter.getView(position, null, row));
                return row;
            }
        });
    }
}
