/*
 * Maps view-type integers to ItemRenderer instances and keeps the typed item list that its own
 * ItemAdapter reads. Builder collects renderers, and build copies them into the registry's map, so
 * renderers added to the builder later do not reach a registry that is already built. The
 * constructor creates the registry's single adapter, pointed back at the registry itself.
 */
package com.hy.up91.android.edu.view.main.v2.renderer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * Renderer注册表
 * </pre>
 */
public class RendererRegistry {
    /**
     * 按类型注册的Renderer
     */
    private Map<Integer, ItemRenderer> renderers = new ConcurrentHashMap();
    private List<TypedItem> items = new ArrayList<>();
    private ItemAdapter adapter;

    private RendererRegistry(Context context, Map<Integer, ItemRenderer> renderers) {
        this.renderers.putAll(renderers);
        adapter = new ItemAdapter(this);
    }

    public ItemViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // One renderer serves every holder of its type. A viewType with no registered renderer
        // gives null here, and attachView then throws.
        ItemRenderer renderer = renderers.get(viewType);
        View view = renderer.attachView(parent);
        return new ItemViewHolder(view, renderer);
    }

    public int getCount() {
        return items.size();
    }

    public int getViewType(int position) {
        // Positions past the end return −1 instead of throwing, unlike getItem.
        return position < getCount() ? items.get(position).getType() : -1;
    }

    public TypedItem getItem(int position) {
        return items.get(position);
    }

    public TypedItem findItemByType(int type) {
        // Returns the first item with a matching type, or null when none matches.
        for (TypedItem typedItem : items) {
            if (type == typedItem.getType()) {
                return typedItem;
            }
        }
        return null;
    }

    public ItemRenderer getRenderer(int type) {
        return renderers.get(type);
    }

    public static class Builder {
        private Map<Integer, ItemRenderer> renderers = new ConcurrentHashMap();
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addRenderer(int type, ItemRenderer renderer) {
            renderers.put(type, renderer);
            return this;
        }

        public RendererRegistry build() {
            return new RendererRegistry(context, renderers);
        }
    }
}
