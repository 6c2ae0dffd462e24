/*
 * Base RecyclerView holder whose constructor calls initViews before any subclass field initializer
 * runs, so subclasses look up their views in initViews and fill them in bind.
 */
package com.nd.hy.android.platform.course.view.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ItemViewHolder<T> extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    public abstract void initViews(View itemView);

    public CatalogListItem<T> getItem() {
        // Null unless a subclass overrides it, as ResourceViewHolder does.
        return null;
    }

    public abstract void bind(int position, CatalogListItem<T> item);
}
