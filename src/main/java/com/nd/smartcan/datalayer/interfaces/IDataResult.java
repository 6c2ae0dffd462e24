/*
 * Declares one page of a data source's result: a list of IDataObject records read through a
 * cursor, paging state (page, page size, total), alias and action-field maps, and typed reads of
 * the current record's fields with a default. It can also carry a script converter file and
 * context, a global map and the raw data text.
 */
package com.nd.smartcan.datalayer.interfaces;

import java.util.List;
import java.util.Map;

/** A page of results of a data source: records with a cursor, paging state and typed field reads. */
public interface IDataResult {
    void setPage(int page);
    int getPage();
    void setPageSize(int pageSize);
    void setTotal(int total);
    int total();
    void setAlias(Map<String, String> alias);
    Map<String, String> alias();
    void setActionField(Map<String, String> actionField);
    Map<String, String> actionField();
    IDataObject itemAtIndex(int index);
    void addItem(IDataObject item);
    void addResult(List<IDataObject> itemList);
    List<IDataObject> allItems();
    int count();
    /**
     * Cursor moves: next steps forward, moveTo jumps to an index, and isPointerAtBegin and
     * fixPointer query and adjust the position.
     */
    boolean next();
    boolean isPointerAtBegin();
    void fixPointer();
    void moveTo(int index);
    Map<String, Object> resultDictionary();
    Object objectForField(String property);
    String stringForField(String property, String def);
    String i18nStringForField(String property, String def);
    int intForField(String property, int def);
    long longForField(String property, long def);
    /**
     * Whether more can be loaded is split between the current data source and the existence of a
     * next source.
     */
    boolean canLoadMore();
    boolean hasNextSource();
    void setHasNextSource(boolean hasSrc);
    void setCanLoadMoreInCurrentDs(boolean canLoadMore);
    boolean canLoadMoreInCurrentDs();
    IActionInterface actionForField(String field, Object data);
    void setJsConvertFile(String jsFileName);
    void setJsContext(Object jsContext);
    Map<String, Object> model();
    <T> T getPojo(Class<T> clazz);
    void setGlobal(Map<String, Object> global);
    Map<String, Object> getGlobal();
    String rawData();
    String nameForField(String field);
}
