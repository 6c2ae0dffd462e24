/*
 * Reads data in incremental mode: a sync request flagged as incremental fills the local cache, and
 * reads are afterwards served from that cache rather than from a fresh list request. Single items
 * come from the list cache, and lists and further pages come from one lazily created cached-search
 * data source. Whether a sync ran is decided by a stored tick looked up by an MD5 of the bound
 * list URI. The synchronous list methods only log an error and return null.
 */
package com.nd.smartcan.frame.dao;

import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.datalayer.cache.CacheProxyDb;
import com.nd.smartcan.datalayer.cache.CacheProxySearchResultDataSource;
import com.nd.smartcan.frame.dao.CacheDefine.IDataRetrieveListener;
import com.nd.smartcan.frame.dao.CacheDefine.IListDataRetrieveListener;
import com.nd.smartcan.frame.dao.CacheDefine.ListDataLayer;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.List;
import java.util.Map;

/**
 * 增量模式的数据获取类
 * @param <T> 保存的业务实体对象
 */
public abstract class IncrementCacheDao<T> extends CacheDao<T> {
    /**
     * Created on first use by getSearchDataSource and reused by list and nextPage, so nextPage
     * continues the same search.
     */
    protected CacheProxySearchResultDataSource mSearchDs;

	/**
	 * 
	 * @param params 参数
	 */
	public void triggerSynchronize(Map<String, Object> params) throws DaoException {
		ListDataLayer<T> listDataLayer = getDefaultListDataLayer();
		// The increment flag is set before reset and the retrieve, so this request runs in
		// incremental mode.
		listDataLayer.getDataSourceDefine().setIncrement(1);
		// Reset clears earlier paging state before the DAO's bound params and then the caller's
		// params are applied; caller params are applied last.
		listDataLayer.reset();
		bindParam(listDataLayer.getDataLayer());
		listDataLayer.applyParam(params);
		// True forces the server request.
		listDataLayer.retrieveData(true);
	}

	/**
	 * 判断是否进行过同步
	 * @param params 同步的参数
	 * @return 为true表示曾进行 过同步
	 */
    public boolean hadSynchronize(Map<String, Object> params){
		// 尝试获取同步的时间戳
        return getTick(params)>0;
	}
	
	/**
	 * 获取时间戳
	 * @param queryIdentifyMap 查询标识
	 * @return 时间戳，如果为0表示没有进行过同步
	 */
	protected long getTick(Map<String, Object> queryIdentifyMap) {
		ClientResource clientResource = new ClientResource(getDefaultListDefine().getApi());
		clientResource.bindArgument(queryIdentifyMap);
		// The hash depends on the api, every query param and the page size under "__count", so a
		// different page size or param set looks up a different tick.
		clientResource.bindArgument("__count", getDefaultListDefine().getPagesize());
		String queryUri = clientResource.getURIBindMap();
		String queryIdentifyHash = com.nd.smartcan.commons.util.language.StringUtils.getMD5(queryUri.getBytes());
		// The stored tick string is converted to a long; 0 means no sync was recorded.
		return com.nd.smartcan.commons.util.language.StringUtils.toLong(CacheProxyDb.instance().tickForListRequest(queryIdentifyHash, getApi()));
	}

    @Override
    public T get(Map<String, Object> params){
		// The params are ignored; the result always comes from the list cache.
		return getFromListCache();
	}

    public  T get(){
        return get(null);
    }

    @Override
	public void get(IDataRetrieveListener listener,
					Map<String, Object> params, boolean isFroceFromServer) {
		// Ignores params and the force flag: the cached item is reported once with isLast false,
		// followed by done.
		listener.onCacheDataRetrieve(get(), false);
		listener.done();
	}

    /**
     * 获取缓存搜索的数据源
     * @return 缓存搜索的数据源对象
     */
	protected CacheProxySearchResultDataSource getSearchDataSource() {
		if(null == mSearchDs) {
			mSearchDs = new CacheProxySearchResultDataSource(getApi(), "", false);
		}
		return mSearchDs;
	}

    @Override
    public void list(IListDataRetrieveListener<T> listener, Map<String, Object> params, boolean isFroceFromServer) {
        // Params and the force flag are ignored; the search runs on the cached data source with
        // false passed through, and results reach the listener through InnerListListener with the
        // entity class.
        getSearchDataSource().retrieveDataAsync(new ListDataLayer.InnerListListener<T>(listener, getEntityClass()), false);
    }

    @Override
    public void nextPage(IListDataRetrieveListener<T> listener) {
        getSearchDataSource().nextPageAsync(new ListDataLayer.InnerListListener<T>(listener, getEntityClass()));
    }

    @Override
    protected  List<T> list(ListDataLayer<T> listDataLayer, Map<String, Object> params, boolean isFroceFromServer){
		Logger.e(getClass(), "Should not call this function in incrementCacheDao.");
		return null;
	}

	@Override
    public  List<T> list(Map<String, Object> params, boolean isFroceFromServer){
		Logger.e(getClass(), "Should not call this function in incrementCacheDao.");
		return null;
	}
}
