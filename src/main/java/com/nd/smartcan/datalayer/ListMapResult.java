/*
 * Holds a list of IDataObject records with a cursor, mPointer, that starts at -1, before the first
 * record. next(), moveTo() and fixPointer() move the cursor, and the field accessors read from the
 * record it points at, after mapping each property name through the alias map. Records come from a
 * database Cursor, from a list of maps, or from a ready-made list. The paging fields and the
 * next-source and current-source flags decide canLoadMore(). One record can be split off into a
 * one-item ListMapDataSource or a DataLayerBase, and getPojo() turns the current record into a
 * JSON string, an IDataItem or a POJO.
 */
package com.nd.smartcan.datalayer;

import android.database.Cursor;

import com.nd.smartcan.commons.util.database.DbHelper;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.DataItemImp;
import com.nd.smartcan.core.restful.IDataItem;
import com.nd.smartcan.datalayer.interfaces.IActionInterface;
import com.nd.smartcan.datalayer.interfaces.IDataObject;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.tools.PojoConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ListMapResult implements IDataResult {
    protected int mPage;
    protected int mPageSize;
    protected int mTotal;
    /**
     * It is null until setAlias() is called, and while it is null getField() passes names through
     * unchanged.
     */
    protected Map<String, String> mAlias;      // mAlias[别名]=实际属性名
    protected Map<String, String> mActionField;
    protected boolean mHasNextSource;          // 是否附带nextSource(即是否有下一个数据源）
    private boolean mCanLoadMoreInCurrentDs;        // 当前数据源是否还能继续加载
    /**
     * Index of the current record; -1 means no record has been selected yet, which is the state
     * every constructor leaves.
     */
    protected int mPointer;
    protected Map<String, Object> mGlobal;     // 全局返回值

    protected List<IDataObject> mAllItems;     //所有返回数据记录的信息

    protected Map<Integer, IDataObject> mAllItemIndex;     //所有返回数据记录的信息索引

    protected String mJsConvertFile;
    protected Object mJsContext;

    private static final String TAG = ListMapResult.class.getSimpleName();
    private static final String STRING_TYPE = "java.lang.String";
    /**
     * Page -1 marks that no page has been loaded yet, and canLoadMore() treats that as loadable.
     */
    public ListMapResult() {
        mPage = -1;
        mPageSize = 20;
        mTotal = 0;
        mHasNextSource = false;
        mPointer = -1;

        mJsConvertFile = null;
        mJsContext = null;

        mAllItems = new ArrayList<IDataObject>();
    }

    /**
     * Reads every remaining row from the cursor's current position, turns each row into a map with
     * DbHelper and wraps it in a MapObject. The cursor is left open, so closing it stays with the
     * caller.
     */
    public ListMapResult(Cursor cursor) {
        mPage = -1;
        mPageSize = 20;
        mTotal = 0;
        mHasNextSource = false;
        mPointer = -1;

        mAllItems = new ArrayList<IDataObject>();

        while (cursor.moveToNext()) {
            Map<String, Object> result = DbHelper.getResultDictionary(cursor);
            MapObject resultObject = new MapObject(result);
            mAllItems.add(resultObject);
        }

        mPointer = -1;
    }

    /**
     * The list is stored as given, so addItem() and addResult() also change the caller's list.
     */
    public ListMapResult(List<IDataObject>dataObjects) {
        mPage = -1;
        mPageSize = 20;
        mTotal = 0;
        mHasNextSource = false;

        mAllItems = dataObjects;

        mPointer = -1;
    }

    /**
     * Each map becomes a MapObject, in list order.
     */
    public ListMapResult(List<Map<String, Object>> modelList, boolean isNew) {
        mPage = -1;
        mPageSize = 20;
        mTotal = 0;
        mHasNextSource = false;

        mAllItems = new ArrayList<IDataObject>();
        for(Map<String, Object>result : modelList){
            MapObject resultObject = new MapObject(result);
            mAllItems.add(resultObject);
        }

        mPointer = -1;
    }

    @Override
    public final void setPage(int page) {
        mPage = page;
    }

    @Override
    public final int getPage() {
        return mPage;
    }

    @Override
    public final void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    @Override
    public void setTotal(int total) {
        mTotal = total;
    }

    @Override
    public int total() {
        return mTotal;
    }

    @Override
    public void setAlias(Map<String, String> alias) {
        mAlias = alias;
    }

    @Override
    public Map<String, String> alias() {
        return mAlias;
    }

    @Override
    public void setActionField(Map<String, String> actionField) {
        mActionField = actionField;
    }

    @Override
    public Map<String, String> actionField() {
        return mActionField;
    }

    /**
     * Returns null for any index outside the list, including -1 before the first next().
     */
    @Override
    public IDataObject itemAtIndex(int index) {
        List<IDataObject> itemList = allItems();
        if (index>=0 && index<itemList.size()) {
            return itemList.get(index);
        }else {
            return null;
        }
    }

    @Override
    public void addItem(IDataObject item) {
        mAllItems.add(item);
    }
    @Override
    public void addResult(List<IDataObject> itemList) {
        mAllItems.addAll(itemList);
    }

    public List<IDataObject> allItems() {
        return mAllItems;
    }


    @Override
    public int count() {
        return mAllItems.size();
    }

    /**
     * With 3 records the pointer goes -1→0→1→2, and the fourth call returns false because 3 < 3
     * fails, so the pointer stays on the last record.
     */
    @Override
    public boolean next() {
        if (mPointer + 1 < mAllItems.size()) {
            mPointer++;
            return true;
        }
        return false;
    }

    @Override
    public boolean isPointerAtBegin() {
        return mPointer == -1;
    }

    /**
     * model() and getPojo() call this so that a fresh result reads its first record without a
     * prior next().
     */
    @Override
    public void fixPointer() {
        if (mPointer == -1) {
            mPointer = 0;
        }
    }

    /**
     * Clamps the index into range: with 5 records moveTo(9) gives 4 and moveTo(-3) gives 0. On an
     * empty list the pointer ends at 0, and resultDictionary() then returns null through its
     * isEmpty check.
     */
    @Override
    public void moveTo(int index) {
        if (index >= count()) index = count() - 1;        // 比最大值大，指向最后一条记录
        mPointer = index < 0 ? 0 : index;
    }

    @Override
    public Map<String, Object> resultDictionary() {
        if (mPointer >= mAllItems.size() || mAllItems.isEmpty()) {
            return null;
        }
        IDataObject item = mAllItems.get(mPointer);
        if (item == null) {
            return null;
        }
        return item.resultMap();
    }

    /**
     * The property is first translated through the alias map, so callers may use either alias
     * names or real names.
     */
    @Override
    public Object objectForField(String property) {
        property = getField(property);

        if (mPointer >= mAllItems.size()) {
            return null;
        }

        if(mAllItems.get(mPointer).get(property) == null){
            return null;
        }else {
            return mAllItems.get(mPointer).get(property);
        }
    }

    @Override
    public String stringForField(String property, String def) {
        Object obj = objectForField(property);
        return obj != null ? obj.toString() : def;
    }

    @Override
    public String i18nStringForField(String property, String def) {
        return stringForField(property, def);
    }

    /**
     * Null and the empty string fall back to def. Any other value is parsed from its text, so "42"
     * gives 42 and non-numeric text throws NumberFormatException.
     */
    @Override
    public int intForField(String property, int def) {
        Object obj = objectForField(property);

        if (obj == null || obj.equals("")) {
            return def;
        }
        return Integer.valueOf(obj.toString());
    }

    /**
     * Same fallback and parsing rules as intForField(), using Long.
     */
    @Override
    public long longForField(String property, long def) {
        Object obj = objectForField(property);
        if (obj == null || obj.equals("")) {
            return def;
        }
        return Long.valueOf(obj.toString());
    }


    /**
     * The checks run in order, and the first match wins. A next source allows loading even when
     * mPageSize is 0. A page size of 0 then blocks loading. Page -1 allows the first load. Only
     * after these does the flag from setCanLoadMoreInCurrentDs() decide, and it is false until
     * set.
     */
    @Override
    public boolean canLoadMore() {

        // 附带下一个数据源时，总是可以继续加载
        if (hasNextSource()) {
            return true;
        }

        // 没有可以加载的数据了
        if (mPageSize == 0) {
            return false;
        }

        // 还未加载过任何页
        if (mPage == -1) {
            return true;
        }

        // 由当前数据源决定是否还能加载更多
        return canLoadMoreInCurrentDs();
    }


    @Override
    public boolean hasNextSource() {
        return mHasNextSource;
    }

    @Override
    public void setHasNextSource(boolean hasSrc) {
        mHasNextSource = hasSrc;
    }

    @Override
    public void setCanLoadMoreInCurrentDs(boolean canLoadMore) {
        mCanLoadMoreInCurrentDs = canLoadMore;
    }

    @Override
    public boolean canLoadMoreInCurrentDs() {
        return mCanLoadMoreInCurrentDs;
    }

    /**
     * With alias {"title":"name"}, getField("title") returns "name", while getField("id") returns
     * "id" unchanged.
     */
    protected String getField(String field) {
        if (mAlias != null) {
            String alias = mAlias.get(field);
            return alias != null ? alias : field;
        } else {
            return field;
        }
    }

    @Override
    public IActionInterface actionForField(String field, Object data) {
        return null;
    }


    protected ListMapDataSource makeDataSourceWithCurrentRecord() {
        return makeDataSourceWithIndex(mPointer);
    }

    /**
     * Copies the record into a new one-item list, passes on the JS convert file, and passes the JS
     * context only when it is set. It then calls nextPageWithCompletion(null) on the source before
     * returning it. For an invalid index it logs an error and returns null.
     */
    protected ListMapDataSource makeDataSourceWithIndex(int index) {
        IDataObject item = itemAtIndex(index);
        if (item != null) {
            List<IDataObject> itemList = new ArrayList<IDataObject>();
            itemList.add(item);
            ListMapDataSource ds = new ListMapDataSource(itemList);
            ds.setJsConvertorFile(mJsConvertFile);
            if (mJsContext != null) {
                ds.setJsContext(mJsContext);
            }
            ds.nextPageWithCompletion(null);
            return ds;
        } else {
            Logger.e(getClass(), "No valid record to make datasource");
            return null;
        }
    }

    public DataLayerBase makeDataLayerWithCurrentRecord(String ds) {
        return makeDataLayerWithIndex(ds, mPointer);
    }

    /**
     * An invalid index still yields a DataLayerBase, with a null source added under the name ds.
     */
    public DataLayerBase makeDataLayerWithIndex(String ds, int index) {
        ListMapDataSource resultDs = makeDataSourceWithIndex(index);
        DataLayerBase dl = new DataLayerBase();
        dl.addDataSource(ds, resultDs);
        return dl;
    }

    public void setJsConvertFile(String jsFileName) {
        mJsConvertFile = jsFileName;
    }

    public void setJsContext(Object jsContext) {
        mJsContext = jsContext;
    }

    /**
     * Fixes the pointer first, so a fresh result returns the first record's map. A pointer past
     * the end, or an empty list, gives null.
     */
    public Map<String, Object> model() {
        fixPointer();

        IDataObject item = itemAtIndex(mPointer);
        if (item == null) {
            return null;
        }
        return item.resultMap();
    }

    /**
     * Chooses one of three conversions by clazz: String gives the record's JSON text, IDataItem
     * gives a DataItemImp built from that JSON, and anything else goes to PojoConverter. In the
     * IDataItem branch a JSONException is logged and the method returns null.
     */
    @Override
    public <T> T getPojo(Class<T> clazz) {
        fixPointer();


        IDataObject item = itemAtIndex(mPointer);
        if (item == null) {
            return null;
        }

        Map<String, Object> _map = item.resultMap();

        // The class name is compared with STRING_TYPE, so only String.class takes this branch.
        if(clazz != null && clazz.getName().equals(STRING_TYPE)){
            JSONObject mapToJson = null;
            try {
                mapToJson = JsonUtils.map2jsonObj(_map);
            }catch(JSONException e) {
                Logger.w(TAG, "catch JSONException : " + e.getMessage());
            }
            return (T)mapToJson.toString();
        }

        T obj = null;


        if(clazz != null && clazz.equals(IDataItem.class)){
            try{
                JSONObject mapToJson = JsonUtils.map2jsonObj(_map);
                obj = (T)(new DataItemImp(mapToJson));
            }catch (JSONException e){
                Logger.w(TAG, "catch JSONException : " + e.getMessage());
            }

        }else{
            obj = PojoConverter.map2pojo(_map, clazz);
        }
        if (obj != null) {
            return obj;
        }

        return null;

    }


    @Override
    public void setGlobal(Map<String, Object> global) {
        mGlobal = global;
    }

    @Override
    public Map<String, Object> getGlobal() {
        return mGlobal;
    }

    // Tip: ListMap结果集不支持JSON那样rawData的结构，故rawData()方法始终返回空即可
    @Override
    public String rawData() {
        return "";
    }

    // Tip: ListMap结果集不提供字段名称，nameForField()始终返回空字符串
    @Override
    public String nameForField(String field) {
        return "";
    }

}
