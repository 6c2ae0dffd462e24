/*
 * Generic list adapter backed by the items list. getView reuses the holder stored in a recycled
 * view's tag; for a new row it asks the subclass for the layout and a matching holder, tags the
 * view with the holder, and then always binds the position through the holder.
 */
package com.nd.android.lesson.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemAdapter<T> extends BaseAdapter {
    protected Context context;
    /**
     * 数据源
     */
    protected List<T> items;

    public BaseItemAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable when items are inserted or
        // removed.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = null;
        BaseItemHolder holder;

        // A recycled convertView is assumed to carry a BaseItemHolder in its tag, which holds only
        // if every row view came from this method.
        if (convertView == null) {
            view = createView();
            holder = createHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (BaseItemHolder) view.getTag();
        }
        holder.bindData(position);
        return view;
    }

    /**
     * 创建子部件的布局
     * @return item的布局
     */
    protected abstract View createView();

    /**
     * 创建子部件的数据类，绑定了各个渲染的部件
     * @param view {@link #createView()} 创建的布局
     * @return 渲染布局中的所有需要被渲染的子部件对象
     */
    protected abstract BaseItemHolder createHolder(View view);

    protected abstract class BaseItemHolder {
        public abstract void bindData(int position);
    }
}
