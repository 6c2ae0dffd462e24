/*
 * An AbstractWheelTextAdapter over catalog items: the count is the list size and each index's text
 * is that item's catalog name, shown through tv_filter_name in city_holo_layout.
 */
package com.hy.up91.android.edu.view.adapter;

import android.content.Context;

import com.hy.up91.android.edu.service.model.note.CatalogName;
import com.nd.hy.android.hermes.assist.view.adapter.AbstractWheelTextAdapter;
import com.up591.android.R;

import java.util.List;

/**
 * Wheel items of the note filter: the catalogs, shown by their names.
 */
public class CatalogNameWheelAdapter extends AbstractWheelTextAdapter {
    private final List<CatalogName.CatalogNameItem> items;

    public CatalogNameWheelAdapter(Context context, List<CatalogName.CatalogNameItem> items) {
        super(context, R.layout.city_holo_layout, R.id.tv_filter_name);
        // The list is held as given and may be null.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items.
        return items == null ? 0 : items.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        // The index must lie within 0..getItemCount()-1.
        return items.get(index).getCatalogName();
    }
}
