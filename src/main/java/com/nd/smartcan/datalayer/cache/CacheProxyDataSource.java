/*
 * Adapts a CacheProxy to the paged data source interface. Each request sets the proxy's page, page
 * size and last sequence, then reads the cache, the server or both. The chosen CacheProxyResult is
 * turned into an IDataResult and added to the accumulated results. Synchronous retrieval prefers a
 * fresh cache, or any cache when the network is down, then the server, and falls back to the cache
 * if the server fails. The async paths run on the network executor, report cache and server data
 * to a listener and end with done. mCurrentResult's last sequence seeds the next request, and
 * mRefreshResult holds a later refresh until useRefreshResult swaps it in.
 */
package com.nd.smartcan.datalayer.cache;

import android.util.Log;

import com.nd.smartcan.commons.util.helper.ExecutorsHelper;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.DataSourceBase;
import com.nd.smartcan.datalayer.exception.SdkException;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.interfaces.IDataSource;
import com.nd.smartcan.datalayer.tools.SdkEnvironment;

import java.util.Map;

public class CacheProxyDataSource extends DataSourceBase {

	final static String TAG = CacheProxyDataSource.class.getSimpleName();

	private CacheProxy mCp;

	/**
	 * Set by the refresh callback in nextPageWithCompletion when a later request succeeds;
	 * useRefreshResult clears it.
	 */
	private CacheProxyResult mRefreshResult = null;

	private CacheProxyResult mCurrentResult = null;

	public CacheProxyDataSource(CacheProxy cp) {
		this.mCp = cp;
	}
	
	@Override
	public void bindArgument(String argName, Object value) {
		if (argName.equals("__page")) {
			// Callers pass __page counting from one; it is stored minus one because prepare and
			// nextPage add one before use. For example, __page 3 stores 2, and the next request
			// asks for page 3.
			mPage = Integer.parseInt(value.toString()) - 1;
		} else if (argName.equals("__count")) {
			mPageSize = Integer.parseInt(value.toString());
		} else
			mCp.bindArgument(argName, value);
	}

	@Override
	public void nextPageWithCompletion(final IDataSource.IDataSourceComplete complete) {
		// The callback may run later with refreshed data; it keeps that data only on success and
		// then signals completion again, so complete can be called twice.
		mCurrentResult = nextPage(new CacheProxy.CacheProxyCallBackResult() {
			@Override
			public void CallBackResult(CacheProxyResult cpr) {
				if (cpr.success())
					mRefreshResult = cpr;
				complete.completion(CacheProxyDataSource.this);
			}
		});

		// The result returned now is shown right away; mCurrentResult is dereferenced, so the
		// proxy must return a result.
		Logger.d(getClass(), "result stat=" + mCurrentResult.getRequestStat());
		makeResult();
		if (complete != null)
			complete.completion(this);
	}

	public CacheProxyResult nextPage(CacheProxy.CacheProxyCallBackResult onRequestSuccess) {
		// Advances the page before sending; the previous result's last sequence lets the proxy
		// continue after it.
		mPage++;
		if (mCurrentResult != null) {
			String lastSeq = mCurrentResult.lastSeq();
			mCp.setNextPageWithLastSeq(lastSeq);
		}
		mCp.setPage(mPage);
		mCp.setPageSize(mPageSize);
		return mCp.sendRequestWithRefreshCallBack(onRequestSuccess);
	}

	private void makeResult() {
		// Rebuilds mResult from the current list data and its paging metadata.
		mResult = mCurrentResult.makeDataResultFromList();

		mResult.setTotal(mCurrentResult.totalRows());
		mResult.setPage(mCurrentResult.page());
		mResult.setPageSize(mPageSize);
		mResult.setHasNextSource(false);
		mResult.setAlias(mAlias);
		mResult.setActionField(mActionField);
		mResult.setGlobal(mCurrentResult.getGlobalVar());

		// Fewer rows than the page size marks the last page. For example, page size 20 with count
		// 15 stops loading, while count 20 allows more.
		if (mPageSize > mCurrentResult.count()) {
			Logger.d(getClass(),
					"nextPage pagesize=" + mPageSize + " count="
							+ mCurrentResult.count() + " can't load more.");
			mResult.setCanLoadMoreInCurrentDs(false);
		} else {
			Logger.d(getClass(), "nextPage pagesize=" + mPageSize + " count="
					+ mCurrentResult.count() + " can load more.");
			mResult.setCanLoadMoreInCurrentDs(true);
		}

		// Each call appends one page; useRefreshResult resets first and retrieveFirstPage clears
		// first, so their page replaces the accumulated results.
		addToAllResult(mResult);
	}

	@Override
	public boolean hasRefreshResult() {
		return mRefreshResult != null;
	}

	@Override
	public void useRefreshResult() {
		if (mRefreshResult == null)
			return;
		// The stored refresh becomes the current result, and mPage follows its page so that later
		// pages continue from it; the refresh is used only once.
		reset();
		mCurrentResult = mRefreshResult;
		makeResult();
		mPage = mCurrentResult.page();
		mRefreshResult = null;
	}

	@Override
	public boolean cacheExpire() {
		// True when the proxy served cached data flagged as needing a refresh; needs a current
		// result.
		return mCurrentResult.getRequestStat() == CacheProxyResult.RequestStat.useCacheNeedRefresh;
	}

	public void setForceRequest(boolean force) {
		mCp.setForceRequest(force);
	}

	@Override
	public IDataResult retrieveData(final boolean forceRequest)
			throws SdkException {
		// prepare advances the page and sets paging on the proxy before any lookup.
		prepare();
		return fetchDataCommon(forceRequest);
	}
	
	private IDataResult fetchDataCommon(final boolean forceRequest) throws SdkException {
		CacheProxyResult cpr = null;
		// Without force, a useCache result is returned at once, as is any cache result when the
		// network is unavailable; otherwise the server is asked and cpr is kept as a fallback.
		if (!forceRequest) {
			cpr = queryCache();
			boolean networkError = !SdkEnvironment.isNetworkAvailable();
			if (null != cpr) {
				if (cpr.mRequestStat == CacheProxyResult.RequestStat.useCache || networkError) {
					mCurrentResult = cpr;
					makeResult();
					return mAllResult;
				}
			}
		}
		
		mCp.setForceRequest(forceRequest);
		CacheProxyResult serverCpr = queryServer();
		if (serverCpr != null) {
			// A full success and a finished incremental update both count as server success.
			if (serverCpr.mRequestStat == CacheProxyResult.RequestStat.requestSuccess
					|| serverCpr.mRequestStat == CacheProxyResult.RequestStat.incrementFinish) {
				mCurrentResult = serverCpr;
				makeResult();
				return mAllResult;
			}
		}
		
		// 服务端请求失败时，退回使用缓存结果
		if (null == cpr) {
			// With no cached fallback the failure becomes an SdkException with code 21; a forced
			// request always lands here when the server fails, because it skips the cache.
			throw newSdkException(serverCpr);
		}
		
		// The server failed but cache data exists, for example a useCacheNeedRefresh result, so
		// that stale data is returned.
		mCurrentResult = cpr;
		makeResult();
		return mAllResult;
	}
	
	private SdkException newSdkException(CacheProxyResult result) {
		if (null != result) {
			// The message is the request state's name, and the proxy's exception is passed along.
			return new SdkException(21, result.mRequestStat.name(), result.getException()); 
		}
		return new SdkException(21, "proxyresult is null");
	}
	
	private void prepare() {
		mPage++;
		if (mCurrentResult != null) {
			String lastSeq = mCurrentResult.lastSeq();
			mCp.setNextPageWithLastSeq(lastSeq);
		}
		mCp.setPage(mPage);
		mCp.setPageSize(mPageSize);
	}

	private CacheProxyResult queryCache() {
		return mCp.getCacheResult();
	}

	private CacheProxyResult queryServer() {
		return mCp.getServerResult();
	}

	public IDataResult sendIncrementRequest(boolean forceRequest) {
		prepare();
		mCp.setForceRequest(forceRequest);
		mCurrentResult = mCp.sendIncrementRequest();
		// Only a finished incremental update yields a result; any other state returns null, though
		// mCurrentResult still holds it.
		if (mCurrentResult.getRequestStat() == CacheProxyResult.RequestStat.incrementFinish) {
			makeResult();
			return mResult;
		}
		return null;
	}

	
	@Override
	public void retrieveDataAsync(IDataSource.IDataSourceRetrieveListener listener,
			boolean forceRequest) {
		prepare();
		retrieveFirstPage(listener, forceRequest);
	}

	
	@Override
	public IDataResult nextPage(boolean forceRequest) throws SdkException {
		// The proxy moves its own page forward, and retrieveData then advances mPage again through
		// prepare.
		prepareNextPage();
		return retrieveData(forceRequest);
	}

	
	@Override
	public void nextPageAsync(IDataSource.IDataSourceRetrieveListener listener) {
		Log.d(TAG, "nextPageAsync");
		prepareNextPage();
		retrieveNextPage(listener);	
	}
	
	public void prepareNextPage() {
		mCp.nextPage();

		if (mCurrentResult != null) {
			String lastSeq = mCurrentResult.lastSeq();
			mCp.setNextPageWithLastSeq(lastSeq);
		}
	}
	
	private void retrieveNextPage(final IDataSource.IDataSourceRetrieveListener listener) {
		ExecutorsHelper.instance().getNetworkExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// A non-empty cached page is delivered with its expiry flag, and the server is not
				// asked even when the cache needs a refresh.
				mCurrentResult = queryCache();
				if (isCurrentResultExist()) {
					makeResult();
					refreshHaveNextPage();
					boolean isExpireCache = cacheExpire();
					listener.onCacheDataRetrieve(CacheProxyDataSource.this, mResult, isExpireCache, null);
					listener.done(CacheProxyDataSource.this);
					return;
				}
				
				mCurrentResult = queryServer();
				// Only requestSuccess counts; any other state, or no result, is reported as an
				// SdkException with code 21 and an empty message.
				if (mCurrentResult != null && mCurrentResult.mRequestStat == CacheProxyResult.RequestStat.requestSuccess) {
					makeResult();
					refreshHaveNextPage();
					listener.onServerDataRetrieve(CacheProxyDataSource.this, mResult, null);
				} else {
					listener.onServerDataRetrieve(CacheProxyDataSource.this, null, new SdkException(21, ""));
				}
				
				listener.done(CacheProxyDataSource.this);
			}
		});
	}
	
	private void refreshHaveNextPage() {
		if (null == mResult || null == mResult.allItems()) {
			return;
		}
		
		// Uses the size of all items in mResult.
		mHaveNextPage = haveNextPage(mResult.allItems().size());
	}
	
	private boolean haveNextPage(int size) {
		// With condition 0, any non-empty page means more may follow; otherwise the page must be
		// full. For example, 18 items with page size 20 ends paging.
		if (mLastPageCondition == 0) {
			return size > 0;
		} else {
			return size >= mPageSize;
		}
	}
	
	private void retrieveFirstPage(final IDataSource.IDataSourceRetrieveListener listener, final boolean forceRequest) {
		ExecutorsHelper.instance().getNetworkExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// A non-empty cache is shown first with its expiry flag; the server is then asked
				// when the request is forced, when the cache is empty, or when the cache needs a
				// refresh.
				mCurrentResult = queryCache();
				if (isCurrentResultExist()) {
					clearAllResult();
					makeResult();
					boolean isExpireCache = cacheExpire();
					listener.onCacheDataRetrieve(CacheProxyDataSource.this, mResult, isExpireCache, null);
				}
				
				if (forceRequest || !isCurrentResultExist() || mCurrentResult.mRequestStat == CacheProxyResult.RequestStat.useCacheNeedRefresh) {
					mCp.setForceRequest(forceRequest);
					mCurrentResult = queryServer();
					if (mCurrentResult != null && mCurrentResult.mRequestStat == CacheProxyResult.RequestStat.requestSuccess) {
						// Server data replaces the cached page in the accumulated results instead
						// of adding to it.
						clearAllResult();
						makeResult();
						listener.onServerDataRetrieve(CacheProxyDataSource.this, mResult, null);
					} else {
						SdkException e = newSdkException(mCurrentResult);
						listener.onServerDataRetrieve(CacheProxyDataSource.this, null, e);
					}
				}
				
				listener.done(CacheProxyDataSource.this);
			}
		});
	}
	
	private boolean isCurrentResultExist() {
		if (null == mCurrentResult) {
			return false;
		}
		// A result exists when it is non-null and has either non-empty list data or a non-empty
		// record.
		boolean listResultExist = mCurrentResult.mListData != null && !mCurrentResult.mListData.isEmpty();
		boolean recordResultExist = mCurrentResult.mRecord != null && !mCurrentResult.mRecord.isEmpty();
		return listResultExist || recordResultExist;
	}

	@Override
	public boolean haveNextPage() {
		return mHaveNextPage;
	}

	@Override
	public void setOptions(Map<String, Object> options) {
		if (mCp != null) {
			mCp.setOptions(options);
		}
	}

	@Override
	public Map<String, Object> getOptions() {
		if (mCp != null) {
			return mCp.getOptions();
		}
		return null;
	}

	@Override
	public void clearOptions() {
		if (mCp != null) {
			mCp.clearOptions();
		}
	}

}
