/*
 * Declares a data layer: a set of named data sources, defined from JSON text, a stream or a map,
 * that are fetched together and then read field by field. Callers build the layer with
 * makeDataLayer or addDataSource, can bind parameters and options, then fetch in one of three
 * ways: synchronously, asynchronously with a VoidBlock, or through a retrieve listener. Reads take
 * a field name and a data source name and walk records with a cursor moved by next, moveToPosition
 * and reset.
 */
package com.nd.smartcan.datalayer.interfaces;

import com.nd.smartcan.datalayer.exception.SdkException;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/** A set of named data sources built from a JSON definition, read together. */
public interface IDataLayer {
    IDataSource dataSourceForName(String name);
    void addDataSource(Map<String, Map<String,Object>> sourcesDefine);
    /**
     * This asynchronous form fetches the whole layer and finishes with a VoidBlock; the list form
     * below fetches only the given sources.
     */
    void retrieveDataAsync(VoidBlock completion);
    void retrieveData();
    void retrieveDataAsync(List<IDataSource> datasourceList, VoidBlock completion);
    String valueForField(String fieldName, String ds);
    String valueForField(String fieldName, String ds, String defValue);
    int valueForFieldForInt(String fieldName, String ds, int defValue);
    int valueForFieldForInt(String fieldName, String ds);
    String nameForField(String fieldName, String ds);
    List<String> pathForField(String fieldName, String ds);
    boolean moveToPosition(int position);
    /**
     * Forms without a ds argument take no source name; forms with ds name the source whose cursor
     * moves.
     */
    boolean moveToPosition(String ds, int position);
    boolean next();
    boolean next(String ds);
    boolean reset();
    boolean reset(String ds);
    boolean isDataReady();
    boolean isReady();
    void bindParam(String key, Object value);
    void applyParam(Map<String, Object> params);
    void setOptions(Map<String, Object> options);
    IActionInterface actionForField(String fieldName, String ds, Object activity);
    void bindData(String dsPath, Map<String, String> mapTranslate, String... values);
    void cancel();
    boolean makeDataLayer(String json);
    boolean makeDataLayer(Map<String, Object> define);
    boolean makeDataLayer(InputStream jsonConfig);
    void addDataSource(String dsName, Map<String, Object> define);
    void addDataSource(String dsName, IDataSource ds);
    /**
     * The flushCache forms return either a String-keyed map of IDataResult or the single result of
     * dsName, and throw SdkException on failure.
     */
    Map<String, IDataResult> retrieveData(boolean flushCache) throws SdkException;
    IDataResult retrieveData(String dsName, boolean flushCache) throws SdkException;
    /**
     * Listener-based fetches cover the whole layer, one source by name, or a given IDataSource;
     * IDataLayerRetrieveListener adds allDone to the per-source callbacks of IDataSource.
     */
    void retrieveDataAsync(IDataLayerRetrieveListener oRetrieveListener, boolean flushCache);
    void retrieveDataAsyncByDsName(String dsName,IDataLayerRetrieveListener oRetrieveListener,boolean flushCache);
    void retrieveDataAsync(IDataSource ds, IDataLayerRetrieveListener listener, boolean flushCache);
    String formatUrl(String url);

    /** Called when a retrieve is complete. */
    interface VoidBlock {
        void triggerBlock();
    }

    /** Results of the data sources of a layer as they come in. */
    interface IDataLayerRetrieveListener extends IDataSource.IDataSourceRetrieveListener {
        void allDone();
    }
}
