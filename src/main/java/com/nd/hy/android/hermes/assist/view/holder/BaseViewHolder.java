/*
 * RecyclerView holder base that calls initView from its constructor, so subclasses bind view
 * references there. Each item then arrives through bindData with its position.
 */
package com.nd.hy.android.hermes.assist.view.holder;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
        // Runs inside the subclass's super call, before subclass field initializers, so initView
        // must not depend on fields initialized in the subclass declaration.
        initView(itemView);
    }

    /**
     * 初始化View控件的引用
     * @param itemView
     */
    protected abstract void initView(View itemView);

    /**
     * 绑定数据
     * @param data
     * @param position
     */
    public abstract void bindData(T data, int position);


    public final <E extends View> E findView(View view, int id) {
        try {
            // Searches under the given view and returns null when the id is absent.
            return (E) view.findViewById(id);
        } catch (ClassCastException ex) {
            Log.e("AssistActivity", "Could not cast View to concrete class.", ex);
            throw ex;
        }
    }
}
