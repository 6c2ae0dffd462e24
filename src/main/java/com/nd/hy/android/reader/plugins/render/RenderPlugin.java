/*
 * An abstract base for document renderer plugins. Binding the view first runs the subclass's
 * onRenderBindView and then asks the app's ReaderCore to open this plugin's document. onBindView
 * is final, so that order cannot be changed. Subclasses supply open, page count and page
 * navigation. By default the page number is 0, scaling does nothing, and the scroll callbacks only
 * log.
 */
package com.nd.hy.android.reader.plugins.render;

import android.util.Log;
import android.view.View;

import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.Mode;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.reader.core.listener.OnRenderScrollListener;
import com.nd.hy.android.reader.core.DocumentRenderer;
import com.nd.hy.android.reader.core.ReaderCore;
import com.nd.hy.android.reader.core.exception.RenderFoundException;
import com.nd.hy.android.reader.core.model.Document;
import com.nd.hy.android.reader.core.model.ScaleMode;
import com.nd.hy.android.reader.plugins.ReaderPlugin;

/**
 * 渲染插件基类
 */
public abstract class RenderPlugin extends ReaderPlugin implements DocumentRenderer, OnRenderScrollListener
{

    /**
     * An activity flag that this class only stores and returns.
     */
    protected boolean mIsActive = false;

    public RenderPlugin(PluginContext pluginContext, PluginEntry entry)
    {
        super(pluginContext, entry);
    }

    @Override
    public final void onBindView(View view) {
        super.onBindView(view);
        // Subclass view setup runs before openDocument, so the renderer's views exist when the
        // document is opened.
        onRenderBindView(view);
        ReaderCore.getInstance(getAppId()).openDocument(getDocument());
    }

    public void setIsActive(boolean isActive) {
        mIsActive = isActive;
    }

    public boolean isActive() {
        return mIsActive;
    }

    @Override
    public void onModeChanged(Mode oldMode) {
        super.onModeChanged(oldMode);
    }

    public abstract void onRenderBindView(View contextView);

    /**
     * Returns the renderer for the given document, or throws RenderFoundException.
     */
    public abstract DocumentRenderer open(Document document) throws RenderFoundException;

    @Override
    public void onCreated() {
        super.onCreated();
    }

    public void onScrollBegin() {

        Log.v(TAG, "onScrollBegin");
    }

    @Override
    public void onScroll() {

        Log.v(TAG, "onScroll");
    }

    @Override
    public void onScrollEnd() {

        Log.v(TAG, "onScrollEnd");
    }

    @Override
    public abstract int getPageCount();

    @Override
    public abstract void gotoPage(int pageNumber);

    @Override
    public int getPageNumber() {
        // The default always reports 0 whatever page was reached; subclasses that track position
        // must override it.
        return 0;
    }

    /**
     * Both setScale overloads do nothing unless a subclass overrides them.
     */
    @Override
    public void setScale(float scale) {

    }

    @Override
    public void setScale(ScaleMode scaleMode) {

    }
}
