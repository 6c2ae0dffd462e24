/*
 * Wraps a single-source DataLayerBase in "list" mode and turns its rows into a List of the given
 * class. The constructor stamps the Api, type and mode onto the DataSourceDefine, and the layer is
 * created lazily from a JSON round-trip of that define, registered under "base". Synchronous
 * retrieveData reads all rows, and nextPage reads the next page, rendering rows as JSON strings
 * when T is String. The async calls go through one reused InnerListListener. Depending on the
 * _maf_merge_previous_data option, it builds either the accumulated list of all pages or just the
 * current batch, and forwards it with the result's global map.
 */
package com.nd.smartcan.frame.dao.CacheDefine;

import android.os.Handler;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.commons.util.helper.ObjectMapperHelper;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.DataLayerBase;
import com.nd.smartcan.datalayer.cache.Api;
import com.nd.smartcan.datalayer.exception.SdkException;
import com.nd.smartcan.datalayer.interfaces.IDataLayer;
import com.nd.smartcan.datalayer.interfaces.IDataObject;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.interfaces.IDataSource;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地数据存储数据层二次封装类List类
 * 封装IDataLayer接口，便于使用
 * @param <T>
 */
public class ListDataLayer<T> {
	
	private static final String TAG = "ListDataLayer";
	private IDataLayer mDataLayer;
	/** 数据源关键字 */
	protected static final String DATASOURCE_NAME = "base";
	/**
	 * Compared with mTClass.getName() in nextPage; when T is String, each row is rendered as JSON
	 * text instead of being mapped to a bean.
	 */
	private static final String STRING_TYPE = "java.lang.String";
	
	/**
	 * Reconfigured by ObjectMapperHelper on each conversion of the define.
	 */
	private ObjectMapper mObjectMapper = new ObjectMapper();
	private InnerListListener mListListener;
	private DataSourceDefine mDataDefine;
	private Class<T> mTClass;
	
	/**
	 * 构造方法
	 * @param api Api对象
	 * @param sdef 数据源配置类
	 * @param tClass 与后台返回结果映射的List元素数据结构对象
	 * @see com.nd.smartcan.frame.model.DataSourceDefine
	 */
	public ListDataLayer(Api api, DataSourceDefine sdef, Class<T> tClass) {
		super();
		mDataDefine = sdef;
		mTClass = tClass;
		setPrivateField(api);
	}
	
	/**
	 * 创建IDataLayer方法
	 * 如果持有的局部变量为空，根据持有的DataSourceDefine创建当前对象类型的IDataLayer对象
	 * @return IDataLayer类型对象
	 */
	public IDataLayer getDataLayer() {
		if (mDataLayer == null) {
			mDataLayer = new DataLayerBase();
			mDataLayer.addDataSource(DATASOURCE_NAME, getMapFormDataSourceDefine(mDataDefine));
		}
		return mDataLayer;
	}
	
	/**
	 * Serialises the define to a JSON string and reads it back as a map. On a
	 * JsonProcessingException or IOException it logs and returns an empty HashMap, so the source
	 * is then registered with an empty definition.
	 */
	private Map<String, Object> getMapFormDataSourceDefine(DataSourceDefine sdef){
		try {
			ObjectMapperHelper.buildObjectMapper(mObjectMapper);
			String ds = mObjectMapper.writeValueAsString(sdef);
			return mObjectMapper.readValue(ds, Map.class);
		} catch (JsonProcessingException e) {
			Logger.w(TAG, "getMapFormDataSourceDefine" + e.getMessage());
		} catch (IOException e) {
			Logger.w(TAG, "getMapFormDataSourceDefine" + e.getMessage());
		}
		return new HashMap<String, Object>();
	}
	
	/**
	 * 设置数据源访问Api等信息
	 * @param api Api对象
	 */
	private void setPrivateField(Api api){
		if (mDataDefine == null) {
			Logger.e(getClass(),"DataLayer define error");
			return;
		}
		mDataDefine.setApiId(api);
		mDataDefine.setType("cacheProxy");
		mDataDefine.setMode("list");
	}
	
	/**
	 * 重置IDataLayer的方法
	 */
	public void reset() {
		getDataLayer().reset();
	}
	
	/**
	 * 将参数应用于IDataLayer对象
	 * @param params 数据请求控制参数
	 */
	public void applyParam(Map<String, Object> params) {
		getDataLayer().applyParam(params);
	}
	
	/**
	 * 设置IDataSource的options属性
	 * @param options 数据源通用控制参数
	 */
	public void setOptions(Map<String, Object> options) {
		getDataLayer().setOptions(options);
	}
	
	/**
	 * 使用异步方法查询数据
	 * @param listener 查询数据返回接口
	 * @param isLoadLatest true判断是否需要通过网络获取，反之则从本地获取，若本地无数据则从网络获取
	 */
	public void retrieveDataAsync(IListDataRetrieveListener<T> listener, boolean isLoadLatest) {
		// Goes through getListListener, so this request's events go to the listener passed here.
		getDataLayer().retrieveDataAsync(getListListener(listener), isLoadLatest);
	}
	
	/**
	 * 异步查询下一页数据
	 * @param listener 查询数据返回接口
	 */
	public void nextPageAsync(IListDataRetrieveListener<T> listener) {		
		// Fetches the source registered under DATASOURCE_NAME and pages it directly instead of
		// going through the data layer.
		IDataSource ds = getDataLayer().dataSourceForName(DATASOURCE_NAME);
		ds.nextPageAsync(getListListener(listener));
	}
	
	/**
	 * 查询下一页数据(同步)
	 * @param isLoadLatest true判断是否需要通过网络获取，反之则从本地获取，若本地无数据则从网络获取
	 * @return 以数据类型为泛型的list
	 * @throws DaoException
	 */
	public List<T> nextPage(boolean isLoadLatest) throws DaoException {
		IDataResult dr = null;
		try {
			IDataSource ds = getDataLayer().dataSourceForName(DATASOURCE_NAME);
			dr = ds.nextPage(isLoadLatest);
			List<T> rlt = new ArrayList<T>();
			// A null result, or a null item list, yields an empty list rather than an exception.
			if (dr != null) {
				List<IDataObject> arrays = dr.allItems();
				if (arrays != null) {
					// index tracks the position of dataobj in allItems. For example, with three
					// rows and a bean type, the cursor visits 0, 1 and then 2.
					int index = 0;
					for (IDataObject dataobj : arrays) {
						Map<String, Object> objmap = dataobj.resultMap();
						if (mTClass.getName().equals(STRING_TYPE)) {
							JSONObject json = JsonUtils.map2jsonObj(objmap);
							rlt.add((T)json.toString());
						} else {
							// Each pass moves dr's own cursor to the row of dataobj before
							// reading it through getPojo.
							dr.moveTo(index);
							rlt.add(dr.getPojo(mTClass));
						}
						index++;
					}
				}
			}
			return rlt;
		} catch (SdkException e) {
			Logger.w(TAG, "nextPage" + e.getMessage());
			throw new DaoException(e);
		} catch (JSONException e) {
			Logger.w(TAG, "nextPage" + e.getMessage());
			// A JSONException from map2jsonObj is rethrown as a DaoException with code 100 and the
			// parser's message.
			throw new DaoException(100, e.getMessage());
		}
	}
	
	/**
	 * 获取DataSourceDefine方法
	 * @return DataSourceDefine对象
	 */
	public DataSourceDefine getDataSourceDefine() {
		return mDataDefine;
	}
	
	/**
	 * 用于获取某个数据源下的所有数据(同步)
	 * @param isLoadLatest true判断是否需要通过网络获取，反之则从本地获取，若本地无数据则从网络获取
	 * @return 根据构造函数中Javabean类型的集合
	 * @throws DaoException
	 */
	public List<T> retrieveData(boolean isLoadLatest) throws DaoException {
		Map<String, IDataResult> map = null;
		try {
			map = getDataLayer().retrieveData(isLoadLatest);
			IDataResult dr = map.get(DATASOURCE_NAME);
			List<T> list = new ArrayList<T>();
			// Each call to next advances the cursor of the "base" result before its row is read.
			// An empty result gives an empty list.
			while(dr.next()){
				list.add(map.get(DATASOURCE_NAME).getPojo(mTClass));
			}
			return list;
		} catch (SdkException e) {
			Logger.w(TAG, "retrieveData" + e.getMessage());
			throw new DaoException(e);
		}
	}
	
	/**
	 * 用于获取回调监听类型
	 * @param listListener 监听接口对象
	 * @return 包装后的数据层回调监听
	 */
	public IDataLayer.IDataLayerRetrieveListener getListListener(
			IListDataRetrieveListener<T> listListener) {
		// As in the detail wrapper, one instance is shared by every async call, and each call
		// replaces its callback.
		if (mListListener == null) {
			mListListener = new InnerListListener<T>(listListener, mTClass);
		}
		mListListener.setCallBackListener(listListener);
		return mListListener;
	}
	
	/** 监听回调后数据处理接口 */
	public static class InnerListListener<T> implements IDataLayer.IDataLayerRetrieveListener {

		private IListDataRetrieveListener<T> mCallBackListener;
		/**
		 * Rows collected by makeListDataSet across successive callbacks; it is emptied only when
		 * the source's cursor is back at its start.
		 */
		private List<T> mModelList = new ArrayList<T>();
		/**
		 * Set after a code 21 server error so that the following done is not forwarded, and
		 * cleared at the start of each retrieve callback.
		 */
		private boolean isError = false;
		private Class<T> mTClass;
		/**
		 * 构造方法
		 * @param listListener 监听接口对象
		 * @param tClass Javabean对象
		 */
		public InnerListListener(IListDataRetrieveListener<T> listListener, Class<T> tClass) {
			super();
			mCallBackListener = listListener;
			mTClass = tClass;
		}

		/**
		 * 为监听对象赋值
		 * @param listListener 监听接口对象
		 */
		public void setCallBackListener(IListDataRetrieveListener<T> listListener) {
			mCallBackListener = listListener;
		}

		@Override
		public void allDone() {

		}
		/**
		 * 判断是否需要merge
		 * @param dataSource IDataSource对象
		 * @return false 仅当_maf_merge_previous_data参数为"false"时，否则为true
		 */
		private boolean mergePrevious(IDataSource dataSource){
			Map<String, Object>  options = dataSource.getOptions();
			if (options != null) {
				Object mergePrevious = options.get("_maf_merge_previous_data");
				if ( mergePrevious != null) {
					// Compares through toString, so both Boolean.FALSE and the string "false" turn
					// merging off. Any other value, including "False", keeps it on.
					if (mergePrevious.toString().equals("false")) {
						return false;
					}
				}
			}
			return true;
		}
		@Override
		public void onCacheDataRetrieve(final IDataSource dataSource,
				IDataResult dr, final boolean isMerge, SdkException dps) {
			// Clears any earlier error so that the done which follows this event is forwarded
			// again.
			isError = false;
			boolean wouldMerge = mergePrevious(dataSource);
			Log.d(TAG, "[onCacheDataRetrieve] isMerge:" + wouldMerge);
			
			// Merging builds from all the source's results through the accumulated list; otherwise
			// only this batch dr is used. The isMerge flag is passed to the callback unchanged and
			// is independent of wouldMerge.
			final List<T> listData = wouldMerge ? makeListDataSet(dataSource):makeListDataSetFromDataResult(dr);
			Map<String, Object> global = wouldMerge ? 
					dataSource.allResult().getGlobal()
					:getGlobalFromDataResult(dr);
			Handler mHandler = mCallBackListener.getCallBackLooperHandler();
			if (mHandler != null) {
				// The map is copied into a final local so the Runnable can capture it.
				final Map<String, Object> net = global;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mCallBackListener.onCacheDataRetrieve(listData, net, isMerge);
					}
				});
			} else {
				mCallBackListener.onCacheDataRetrieve(listData, global, isMerge);
			}
		}
		
		@Override
		public void onServerDataRetrieve(final IDataSource dataSource, IDataResult dr, final SdkException dps) {
			isError = false;
			
			Handler mHandler = mCallBackListener.getCallBackLooperHandler();
			// An SdkException with code 21 is reported only through onException. It builds no list
			// and marks the error, so done is skipped.
			if (dps != null && dps.getCode() == 21) {
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mCallBackListener.onException(new DaoException(dps));
						}
					});
				} else {
					mCallBackListener.onException(new DaoException(dps));
				}
				isError = true;
				return;
			}
			boolean wouldMerge = mergePrevious(dataSource);
			
			Log.d(TAG,"isMerge:"+wouldMerge);
			// The refresh result is applied only when merging, before the source's results are
			// read.
			if(wouldMerge && dataSource.hasRefreshResult()){
				Log.d(TAG,"useRefreshResult");
				dataSource.useRefreshResult();
			}
			final List<T> listData = wouldMerge ? makeListDataSet(dataSource):makeListDataSetFromDataResult(dr);
			Map<String, Object> global = wouldMerge ? 
					dataSource.allResult().getGlobal()
					:getGlobalFromDataResult(dr);
			if (mHandler != null) {
				final Map<String, Object> net = global;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mCallBackListener.onServerDataRetrieve(listData, net);
					}
				});
			} else {
				mCallBackListener.onServerDataRetrieve(listData, global);
			}
		}

		@Override
		public void done(IDataSource dataSource) {
			if(isError){
				return;
			}
			Handler mHandler = mCallBackListener.getCallBackLooperHandler();
			if(mHandler!=null){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mCallBackListener.done();
					}
				});
			}else{
				mCallBackListener.done();
			}
		}
		
	    /**
	     * 从DataResult获取全局对象
	     * 
	     * @param dr
	     *            返回对象
	     * @return Map<String, Object> global 全局对象
	     */
		private Map<String, Object> getGlobalFromDataResult(IDataResult dr){
			Map<String, Object> global = new HashMap<String, Object>();
			// A null result gives an empty map, so callbacks never receive a null global from this
			// path.
			if(dr==null){
				Log.d(TAG,"[getGlobalFromDataResult] dr is null");
				return global;
			}
			global = dr.getGlobal();
			return global;
		}
		
		/**
		 * 将返回结果从IDataResult中解析成T类型集合
		 * @param dr IDataResult对象
		 * @return 解析后的集合（是否为空视具体返回结果而定）
		 */
		private List<T> makeListDataSetFromDataResult(IDataResult dr){
			List<T> datalist = new ArrayList<T>();
			
			// A null result, or one with a count of zero or less, returns an empty list.
			if(dr==null || dr.count()<=0){
				Log.d(TAG,"[makeListDataSetFromDataResult] dr is null");
				return datalist;
			}
			dr.moveTo(-1);
			do {
				Object obj = dr.getPojo(mTClass);
				// Null beans are dropped, so the list can be shorter than dr.count().
				if (obj != null) {
					datalist.add((T) obj);
				}
			}while(dr.next());
			return datalist;
		}
		
		/**
		 * 将IDataSource的结果转换成List泛型对象
		 * @param dataSource IDataSource对象
		 * @return 解析后的集合（是否为空视具体返回结果而定）
		 */
		private List<T> makeListDataSet(IDataSource dataSource) {
			// Clearing and appending on the shared list happen under its lock, so concurrent calls
			// cannot interleave them.
			synchronized (mModelList) {
				List<T> datalist = new ArrayList<T>();
				IDataResult dataResult = dataSource.allResult();
				// A cursor at its start means a fresh read, so earlier rows are discarded.
				// Otherwise, rows after the cursor are appended: with 10 rows held and 5 more
				// after the cursor, 15 are returned.
				if (dataResult.isPointerAtBegin()) {
					mModelList.clear();
				}
				while (dataResult.next()) {
					// A null row dictionary is only logged; getPojo is still called and its
					// result, even if null, is added.
					if (dataResult.resultDictionary() == null) {
						Logger.i(getClass(),"dataResult.resultDictionary()为空");
					}
					Object obj = dataResult.getPojo(mTClass);
					mModelList.add((T) obj);
				}
				if (!mModelList.isEmpty()) {
					// The caller receives a copy, so later appends to mModelList do not change
					// lists already handed out.
					datalist.addAll(mModelList);
				}
				return datalist;
			}
		}
	}
}
