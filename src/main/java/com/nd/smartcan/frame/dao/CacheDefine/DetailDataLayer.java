/*
 * Wraps a single-source DataLayerBase so that one detail record comes back as a bean of the given
 * class. The constructor stamps the Api, the type "cacheProxy" and the mode "detail" onto the
 * DataSourceDefine. On first use, that define is turned into a map and registered under the "base"
 * key. The synchronous get methods read the "base" result directly. Asynchronous retrieval goes
 * through one reused InnerDetailListener, which converts each result to T and forwards cache,
 * server, done and error events, posting them on the callback's handler when it supplies one.
 */
package com.nd.smartcan.frame.dao.CacheDefine;

import android.os.Handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.DataLayerBase;
import com.nd.smartcan.datalayer.cache.Api;
import com.nd.smartcan.datalayer.exception.SdkException;
import com.nd.smartcan.datalayer.interfaces.IDataLayer;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.interfaces.IDataSource;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;

import java.util.Map;

/**
 * 本地数据存储数据层二次封装类Detail类
 * 封装IDataLayer接口，便于使用
 * @param <T>
 */
public class DetailDataLayer<T> {
	
	private static final String TAG = "DetailDataLayer";
	
	/**
	 * Created lazily by getDataLayer, so every other method reaches the data layer through that
	 * getter rather than this field.
	 */
	private IDataLayer mDataLayer;
	/**
	 * A single instance serves every async request, and each request swaps its target callback, so
	 * a later call redirects the events of a request still in progress.
	 */
	private InnerDetailListener mDetailListener;
	
	private DataSourceDefine mDataDefine;
	private Class<T> mTClass;
	/** 数据源关键字 */
	protected static final String DATASOURCE_NAME = "base";
	
	/**
	 * 构造方法
	 * @param api Api对象
	 * @param define 数据源配置类
	 * @param tClass 与后台返回结果映射的Detail数据结构对象
	 * @see com.nd.smartcan.frame.model.DataSourceDefine
	 */
	public DetailDataLayer(Api api, DataSourceDefine define, Class<T> tClass) {
		super();
		mDataDefine = define;
		mTClass = tClass;
		// Must run before getDataLayer, because the data source map is taken from mDataDefine
		// once, when the layer is created; later changes to the define do not reach an existing
		// layer.
		setPrivateField(api);
	}
	
	/**
	 * 设置数据源访问Api等信息
	 * @param api Api对象
	 */
	private void setPrivateField(Api api){
		if (mDataDefine == null) {
			Logger.e(TAG, "DataLayer define error");
			return;
		}
		mDataDefine.setApiId(api);
		mDataDefine.setType("cacheProxy");
		mDataDefine.setMode("detail");
	}
	
	/**
	 * 创建IDataLayer方法
	 * 如果持有的局部变量为空，根据持有的DataSourceDefine创建当前对象类型的IDataLayer对象
	 * @return IDataLayer类型对象
	 */
	public IDataLayer getDataLayer() {
		if (mDataLayer == null) {
			mDataLayer = new DataLayerBase();
			// The define is registered under DATASOURCE_NAME, and that is the same key get uses to
			// pick the result out of retrieveData's map.
			mDataLayer.addDataSource(DATASOURCE_NAME, getMapFormDataSourceDefine(mDataDefine));
		}
		return mDataLayer;
	}
	
	private Map<String, Object> getMapFormDataSourceDefine(DataSourceDefine sdef) {
		ObjectMapper objectMapper = Json2Std.getObectMapper();
		// Jackson converts the define bean straight into a map without an intermediate JSON
		// string.
		return (Map<String, Object>) objectMapper.convertValue(sdef, Map.class);
	}
	
	/**
	 * 将参数应用于IDataLayer对象
	 * @param param 数据请求控制参数
	 */
	public void applyParam(Map<String, Object> param) {
		getDataLayer().applyParam(param);
	}

	/**
	 * 重置IDataLayer的方法
	 */
	public void reset() {
		getDataLayer().reset();
	}
	
	/**
	 * 获取DataSourceDefine方法
	 * @return DataSourceDefine对象
	 */
	public DataSourceDefine getDataSourceDefine() {
		return mDataDefine;
	}
	
	/**
	 * 使用异步方法查询数据
	 * @param listener 查询数据返回接口
	 * @param isLoadLatest true判断是否需要通过网络获取，反之则从本地获取，若本地无数据则从网络获取
	 */
	public void retrieveDataAsync(IDataRetrieveListener<T> listener, boolean isLoadLatest) {
		getDataLayer().retrieveDataAsync(getDetailListener(listener), isLoadLatest);
	}
	
	/**
	 * 用于获取某个数据源下的数据(同步)
	 * @param isLoadLatest true判断是否需要通过网络获取，反之则从本地获取，若本地无数据则从网络获取
	 * @return 根据构造函数中Javabean类型的对象
	 * @throws DaoException
	 */
	@SuppressWarnings("unchecked")
	public T get(boolean isLoadLatest) throws DaoException {
		Map<String, IDataResult> map = null;
		try {
			map = getDataLayer().retrieveData(isLoadLatest);
		} catch (SdkException e) {
			Logger.w(TAG, "get:" + e.getMessage());
			throw new DaoException(e);
		}
		return map.get(DATASOURCE_NAME).getPojo(mTClass);
	}
	
	/**
	 * 用于从本地获取某个数据源下的数据(同步)
	 * @return 根据构造函数中Javabean类型的对象
	 * @throws DaoException
	 */
	@SuppressWarnings("unchecked")
	public T get() throws DaoException {
		Map<String, IDataResult> map = null;
		try {
			// Behaves exactly like get(false).
			map = getDataLayer().retrieveData(false);
		} catch (SdkException e) {
			Logger.w(TAG, "get:" + e.getMessage());
			throw new DaoException(e);
		}
		return map.get(DATASOURCE_NAME).getPojo(mTClass);
	}
	
	/**
	 * 用于获取回调监听类型
	 * @param listener 数据请求回调接口
	 * @return 包装后的数据层回调监听
	 */
	protected IDataLayer.IDataLayerRetrieveListener getDetailListener(
			IDataRetrieveListener<T> listener) {
		if (mDetailListener == null) {
			mDetailListener = new InnerDetailListener<T>(listener, mTClass);
		}
		// Runs on every call, including the first, so the wrapper always reports to the listener
		// passed most recently.
		mDetailListener.setCallBackListener(listener);
		return mDetailListener;
	}

	/**
	 * 设置IDataSource的options属性
	 * @param options 数据源通用控制参数
	 */
	public void setOptions(Map<String, Object> options) {
		getDataLayer().setOptions(options);
	}
	
	/**
	 * 获取数据的内部监听类
	 * @see DetailDataLayer
	 */
	public static class InnerDetailListener<T> implements IDataLayer.IDataLayerRetrieveListener {
		
		private IDataRetrieveListener<T> mCallBackListener;
		private Class<T> mTClass;
		
		/**
		 * 构造方法
		 * @param listener 数据请求回调接口
		 * @param xClass 存放返回数据的Javabean对象
		 */
		public InnerDetailListener(IDataRetrieveListener<T> listener, Class<T> xClass) {
			super();
			mCallBackListener = listener;
			mTClass = xClass;
		}
		
		/**
		 * 为listener赋值
		 * @param listener 数据请求回调接口
		 */
		public void setCallBackListener(IDataRetrieveListener<T> listener) {
			mCallBackListener = listener;
		}

		@Override
		public void allDone() {

		}

		@Override
		public void onCacheDataRetrieve(final IDataSource dataSource, IDataResult dr, 
				final boolean boolDone, SdkException dps) {
			// The bean is built on the thread that delivers the event; only the call to the user
			// callback is moved onto the handler.
			final T item = makeDetailDataSet(dataSource);
			// When the callback supplies a handler, the event is posted to it; when it returns
			// null, the callback is invoked on the current thread.
			Handler mHandler = mCallBackListener.getCallBackLooperHandler();
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						doOnCacheDataRetrieve(item, boolDone);
					}
				});
			} else {
				doOnCacheDataRetrieve(item, boolDone);
			}
		}

		@Override
		public void onServerDataRetrieve(final IDataSource dataSource, IDataResult dr, final SdkException dbe) {
			Handler mHandler = mCallBackListener.getCallBackLooperHandler();
			// An SdkException with code 21 is reported through onException only, and no server
			// item is built. A later done is still forwarded.
			if (dbe != null && dbe.getCode() == 21) {
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							doOnException(new DaoException(dbe));
						}
					});
				} else {
					doOnException(new DaoException(dbe));
				}
				return;
			}
			// useRefreshResult is called before makeDetailDataSet, so the item is read after the
			// source has taken its refresh result.
			if (dataSource.hasRefreshResult()) {
				dataSource.useRefreshResult();
			}
			final T item = makeDetailDataSet(dataSource);
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						doOnServerDataRetrieve(item);
					}
				});
			} else {
				doOnServerDataRetrieve(item);
			}
		}

		@Override
		public void done(IDataSource dataSource) {
			// Unlike the list wrapper, done is forwarded even after a code 21 error.
			Handler mHandler = mCallBackListener.getCallBackLooperHandler();
			if (mHandler != null) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						doDone();
					}
				});
			} else {
				doDone();
			}
		}
		
		/**
		 * 数据从本地返回时的调用方法
		 * @param item 返回结果Javabean对象
		 * @param boolDone true：请求结束，请求出错也认为请求结束
		 */
		private void doOnCacheDataRetrieve(T item, boolean boolDone) {
			mCallBackListener.onCacheDataRetrieve(item, boolDone);
		}
		
		/**
		 * 数据从网络返回时的调用方法
		 * @param item 返回结果Javabean类型
		 */
		private void doOnServerDataRetrieve(T item) {
			mCallBackListener.onServerDataRetrieve(item);
		}
		
		/**
		 * 请求过程结束时的调用方法
		 */
		private void doDone() {
			mCallBackListener.done();
		}
		
		/**
		 * 请求过程发生异常时的调用方法
		 * @param e 异常对象
		 */
		private void doOnException(Exception e) {
			mCallBackListener.onException(e);
		}
		
		/**
		 * 将IDataSource结果解析成Detail数据形式
		 * @param dataSource IDataSource对象
		 * @return Javabean结果类型
		 */
		private T makeDetailDataSet(IDataSource dataSource) {
			IDataResult dr = dataSource.allResult();		// Detail类的结果一定只有一条，故直接返回第一条
			// The return value of next is ignored; the bean is read at whatever row a single step
			// moves the cursor to.
			dr.next();
			return dr.getPojo(mTClass);
		}
	}
}
