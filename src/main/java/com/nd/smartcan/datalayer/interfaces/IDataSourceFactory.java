/*
 * Declares three ways to make a ListMapResult: from a database Cursor, from IDataObject records,
 * or from plain maps with an isNew flag.
 */
package com.nd.smartcan.datalayer.interfaces;

import android.database.Cursor;

import com.nd.smartcan.datalayer.ListMapResult;

import java.util.List;
import java.util.Map;

/** Makes results from records. */
public interface IDataSourceFactory {
    ListMapResult makeListResult(Cursor cursor);

    ListMapResult makeListResult(List<IDataObject> items);

    ListMapResult makeListResult(List<Map<String, Object>> items, boolean isNew);
}
