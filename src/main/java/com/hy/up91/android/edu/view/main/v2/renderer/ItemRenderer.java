/*
 * Base for objects that build one item view and fill it with data. attachView stores the container
 * and its context, creates the view through createView and adds it to the container. render calls
 * bindData; onRendered is an empty hook that render does not call.
 */
package com.hy.up91.android.edu.view.main.v2.renderer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * <pre>
 * Renderer通过绑定一个View将data显示在View上
 * </pre>
 */
public abstract class ItemRenderer<T> {
    private View view;
    protected Context context;
    public View attachView(ViewGroup container) {
        this.view = container;
        this.context = container.getContext();
        View item = createView(container);
        container.addView(item);
        return item;
    }

    public void render(T data) {
        bindData(data);
    }

    protected abstract View createView(ViewGroup parent);

    public void onRendered(T data) {

    }

    protected abstract void bindData(T data);
}
