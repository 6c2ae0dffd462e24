/*
 * Adapts a RendererRegistry to RecyclerView. Item count, view type and item lookup all delegate to
 * the registry, and each new holder comes from registry.createViewHolder. Binding hands the
 * registry's item at that position to the holder.
 */
package com.hy.up91.android.edu.view.main.v2.renderer;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    private RendererRegistry registry;
    public ItemAdapter(RendererRegistry registry) {
        this.registry = registry;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return registry.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bindData(registry.getItem(position), position);
    }

    public int getItemCount() {
        return registry.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return registry.getViewType(position);
    }
}
