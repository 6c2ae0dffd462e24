/*
 * Builds a list-request and a detail-request cache proxy over an HTTP wrapper. Each proxy is
 * wrapped in a CacheProxyDataSource, registered as "base" in a DataLayerBase, and fetched
 * asynchronously. On arrival, onDataReady adopts any refresh result. It then either logs the
 * current result once, when the cache reports expiry, or walks pages through nextPage. nextPage
 * logs the current page and, while more can be loaded, requests the next page with a completion
 * that calls nextPage again. Every callback looks the source up by "base", so that name must match
 * the one given to addDataSource.
 */
package com.nd.smartcan.datalayer.cache;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.DataLayerBase;
import com.nd.smartcan.datalayer.interfaces.IDataLayer;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.interfaces.IDataSource;
import com.nd.smartcan.datalayer.network.HttpWrapper;

import org.json.JSONException;

public class CacheProxyTester {

	public void testListCache(){
		String fakeUrl = "http://203.0.113.149/a.php";
		HttpWrapper httpWrapper = new HttpWrapper(fakeUrl);

		Api api = new Api("demo", "test");
		// The proxy is configured fully before it is wrapped in a data source, so every request
		// made through the data layer carries these settings.
		final CacheProxy listRequestCacheProxy = CacheProxyFactory.initListRequestWithHttpWrapper(httpWrapper, api);
		listRequestCacheProxy.setSortField("key");
		listRequestCacheProxy.setKeyField("key");
		listRequestCacheProxy.setExpire(600);

		// 此请求服务器端相关参数的名称
		listRequestCacheProxy.setApiParamNameForLastSeq("_lastSeq");
		listRequestCacheProxy.setApiParamNameForPage("_page");
		listRequestCacheProxy.setApiParamNameForPageSize("_pageSize");

		CacheProxyDataSource cpds = new CacheProxyDataSource(listRequestCacheProxy);
		// With a page size of 3, any list longer than three entries needs several rounds of the
		// nextPage chain.
		cpds.setPageSize(3);

		final DataLayerBase dl = new DataLayerBase();
		dl.addDataSource("base", cpds);

		// The callback reuses the same layer object, which is why dl is declared final.
		dl.retrieveDataAsync(new IDataLayer.VoidBlock() {

			@Override
			public void triggerBlock() {
				onDataReady(dl);
			}
		});
	}

	/**
	 * CacheProxy回调处理
	 * @param dl DataLayerBase
	 */
	public void onDataReady(final DataLayerBase dl) {
		IDataSource ds = dl.dataSourceForName("base");
		// The refresh result is adopted before the expiry check, so the result read by display or
		// nextPage already reflects it.
		if (ds.hasRefreshResult()) {
			Logger.i(getClass(), "cacheProxy has refresh result  !");
			ds.useRefreshResult();
		}

		// An expired cache shows what is there and stops. A fresh cache enters the paging chain.
		if (ds.cacheExpire()) {
			Logger.i(getClass(), "cacheProxy need refresh , show pull to refresh!");
			display(dl);
		} else {
			nextPage(dl);
		}
	}

	/**
	 * 显示results
	 * @param dl DataLayerBase
	 */
	protected void display(final DataLayerBase dl) {
		IDataSource ds = dl.dataSourceForName("base");
		IDataResult result = ds.result();
		// next() advances through the rows; the loop logs each row's dictionary and ends when
		// next() returns false.
		while (result.next()) {
			Logger.i(getClass(), "cacheProxy result=" + result.resultDictionary());

		}
	}

	/**
	 * 刷新下一页
	 * @param dl
	 */
	protected void nextPage(final DataLayerBase dl) {
		display(dl);
		IDataSource ds = dl.dataSourceForName("base");
		// The recursion through the completion stops once the current result reports no more pages
		// in this data source. Each round logs its page first.
		if (ds.result().canLoadMoreInCurrentDs()) {
			ds.nextPageWithCompletion(new IDataSource.IDataSourceComplete() {

				@Override
				public void completion(IDataSource ds) {
					nextPage(dl);
				}
			});
		}
	}

	public void testDetailCache(){
		HttpWrapper httpWrapper = new HttpWrapper("http://203.0.113.149/jsonDetail.php", true);
		// A JSONException while adding the POST fields is only logged, so the test goes on with
		// whatever fields were added.
		try {
			httpWrapper.addPostField("_lastSeq", "120");
			httpWrapper.addPostField("_otherField", "field111");
		} catch (JSONException e) {
			Logger.w(getClass(), "" + e.getMessage());
		}

		Api api = new Api("demo", "test");
		// Unlike the list case, no sort field or server paging parameter names are set here; the
		// same onDataReady handles the result.
		final CacheProxy detailRequestCacheProxy = CacheProxyFactory.initDetailRequestWithHttpWrapper(httpWrapper, api);
		detailRequestCacheProxy.setKeyField("key");
		detailRequestCacheProxy.setExpire(600);

		CacheProxyDataSource cpds = new CacheProxyDataSource(detailRequestCacheProxy);
		cpds.setPageSize(3);

		final DataLayerBase dl = new DataLayerBase();
		dl.addDataSource("base", cpds);

		dl.retrieveDataAsync(new IDataLayer.VoidBlock() {

			@Override
			public void triggerBlock() {
				onDataReady(dl);
			}
		});
	}
}
