/*
 * Binding passes only the item's data to the renderer and ignores position. All holders of one
 * view type share the same renderer instance.
 */
package com.hy.up91.android.edu.view.main.v2.renderer;

import android.support.v7.widget.RecyclerView;
import android.view.View;

// RecyclerView的ViewHolder，通过Renderer显示数据
public class ItemViewHolder<T> extends RecyclerView.ViewHolder {
    // 渲染器
    private ItemRenderer<T> renderer;

    public ItemViewHolder(View view, ItemRenderer renderer) {
        super(view);
        this.renderer = renderer;
    }

    public void bindData(TypedItem<T> item, int position) {
        renderer.render(item.getData());
    }
}
