/*
 * Ties a model class to CursorCallback. onCreateLoader builds a CursorLoader on ActiveAndroid's
 * content-provider URI for that class, using the inherited query parameters. Each loaded Cursor is
 * then mapped into a list of model instances through ModelDao.mapCursor.
 */
package com.nd.hy.android.hermes.frame.loader;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.activeandroid.Model;
import com.activeandroid.content.ContentProvider;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import java.util.List;

/**
 * ModelLoader通用查询
 *
 */
@SuppressWarnings("all")
public class ModelLoader<T extends Model> extends CursorCallback<List<T>> {

    /**
     * Model实体类
     */
    private Class<T> modelClass;

    public ModelLoader(Class<T> modelClass, ResultCallback<List<T>> callback) {
        super(callback);
        this.modelClass = modelClass;
    }

    /**
     * 读取Model的模型数据列表
     */
    public List<T> parseModels(Cursor cursor) {
        return ModelDao.mapCursor(cursor, modelClass);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Uses the stored application Context, so AppContextHolder must be set before a loader is
        // created. The id and args passed in are not used.
        CursorLoader cursorLoader = new CursorLoader(AppContextHolder.getContext(), ContentProvider.createUri(modelClass, null),
                getProjection(), getSelection(), getSelectionArgs(), getSortOrder());
        return cursorLoader;
    }

    @Override
    public List<T> parseCursor(Cursor cursor) {
        return parseModels(cursor);
    }
}
