/*
 * Wraps each of three result sources, a database Cursor, a list of data objects, or a list of maps
 * with an isNew flag, in a new ListMapResult, passing the argument straight to the matching
 * constructor.
 */
package com.nd.smartcan.datalayer;

import android.database.Cursor;

import com.nd.smartcan.datalayer.interfaces.IDataObject;
import com.nd.smartcan.datalayer.interfaces.IDataSourceFactory;

import java.util.List;
import java.util.Map;

/** Results as ListMapResult. */
public class DataSourceFactory implements IDataSourceFactory {
    @Override
    public ListMapResult makeListResult(Cursor cursor) {
        return new ListMapResult(cursor);
    }

    @Override
    public ListMapResult makeListResult(List<IDataObject> items) {
        return new ListMapResult(items);
    }

    @Override
    public ListMapResult makeListResult(List<Map<String, Object>> items, boolean isNew) {
        return new ListMapResult(items, isNew);
    }
}
