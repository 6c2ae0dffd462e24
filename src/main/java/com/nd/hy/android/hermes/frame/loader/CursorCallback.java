/*
 * A loader callback that holds query parameters (selection, arguments, projection and sort order)
 * for subclasses to use when they build a cursor loader. Each finished Cursor is turned into a T
 * by the subclass's parseCursor and handed to a ResultCallback. When the loader is reset, the
 * callback receives null so it can drop stale data. With a null callback, both paths do nothing
 * and parseCursor is not called.
 */
package com.nd.hy.android.hermes.frame.loader;

import android.database.Cursor;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

/**
 * CursorLoader的通用回调，支持游标的获取
 *
 * @param <T> Deliver的数据结构
 */
@SuppressWarnings("all")
public abstract class CursorCallback<T> implements LoaderManager.LoaderCallbacks<Cursor> {
    protected String selection;
    protected String[] projection;
    protected String[] selectionArgs;
    protected String sortOrder;
    protected ResultCallback<T> callback;

    public CursorCallback(ResultCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * Returns this so calls can be chained. Projection and sortOrder have no setter here and stay
     * null unless a subclass assigns them.
     */
    public CursorCallback<T> setSelection(String value, String[] args) {
        selection = value;
        selectionArgs = args;
        return this;
    }

    /**
     * 获取查询条件的Where表达式
     */
    public String getSelection() {
        return selection;
    }

    /**
     * 获取查询条件的参数表
     */
    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    /**
     * 获取查询需要的字段列表
     */
    public String[] getProjection() {
        return projection;
    }

    /**
     * 获取排序参数
     */
    public String getSortOrder() {
        return sortOrder;
    }

    /**
     * 逐个读取Cursor中的数据，并初始化为集合
     *
     * @param cursor 查询返回的Cursor
     * @return 装配好的LIST对象
     */
    public abstract T parseCursor(Cursor cursor);

    /**
     * 当加载完成后执行，把结果通知callback
     */
    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Final, so every finished load goes through deliverResult.
        deliverResult(loader, cursor);
    }

    /**
     * 逐个读取Cursor中的数据，并装载为T数据结构，并传递数据
     *
     * @param cursor 查询得到的Cursor
     */
    public final void deliverResult(Loader<Cursor> loader, Cursor cursor) {
        if (callback != null) {
            callback.onResult(parseCursor(cursor));
        }
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
        if (callback != null) {
            callback.onResult(null);
        }
    }
}
