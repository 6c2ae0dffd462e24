/*
 * Presents an in-memory list of items as a data source that always returns everything as one page.
 * Items can come from another source's accumulated result along with its JS context and convertor
 * file, from a list of data objects, or from raw maps wrapped in MapObject. Each load method
 * builds the same one-page result through the SdkManager factory and appends it to the accumulated
 * result.
 */
package com.nd.smartcan.datalayer;

import com.nd.smartcan.datalayer.exception.SdkException;
import com.nd.smartcan.datalayer.interfaces.IDataObject;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.interfaces.IDataSource;
import com.nd.smartcan.datalayer.manager.SdkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**把类型为List<Map<String,Object>>或List<IDataObject>的数据转换为DataSource
 * @ClassName: ListMapDataSource 
 */
public class ListMapDataSource extends DataSourceBase {

	private List<IDataObject> mData;
	
	
	public ListMapDataSource(IDataSource source) {
		if (source != null && source.allResult() != null) {
			mData = source.allResult().allItems();
		}
		if (source != null) {
			if (source.getJsContext() != null ) {
				setJsContext(source.getJsContext());
			}
			if (source.getJsConvertorFile() != null) {
				setJsConvertorFile(source.getJsConvertorFile());
			}
		}
	}
	
	/**
	 * The caller's list reference is kept as is, so later changes to that list appear in the
	 * results.
	 */
	public ListMapDataSource(List<IDataObject>  data) {
		mData  = data;
	}
	
	/**
	 * The boolean only separates this overload from the one above, because both list types erase
	 * to List.
	 */
	public ListMapDataSource(List<Map<String,Object>> data,boolean dummy) {
		mData  = new ArrayList<IDataObject>();
		loadRawMap(data);
	}
	
	private void loadRawMap(List<Map<String,Object>> data) {
		for (Map<String, Object> item : data) {
			MapObject mo = new MapObject(item);
			mData.add(mo);
		}
	}
	
	@Override
	public void nextPageWithCompletion(IDataSourceComplete complete) {
		mResult = SdkManager.sharedManager().DataSourceFactory().makeListResult(mData);
		mResult.setPage(0);
		// The page size is one more than the item count, so the page is never exactly full. For
		// example, 5 items give a page size of 6 and a total of 5.
		mResult.setPageSize(mData.size() + 1);
		mResult.setTotal(mData.size());
		mResult.setAlias(mAlias);
		mResult.setActionField(mActionField);
		mResult.setCanLoadMoreInCurrentDs(false);
		mResult.setHasNextSource(false);
		// addToAllResult appends, so loading twice without reset puts the items into the
		// accumulated result twice.
		addToAllResult(mResult);
		if (complete != null) {
			complete.completion(this);
		}
	}

	@Override
	public IDataResult retrieveData(boolean convertToModel) throws SdkException {
		mResult = SdkManager.sharedManager().DataSourceFactory().makeListResult(mData);
		mResult.setPage(0);
		mResult.setPageSize(mData.size() + 1);
		mResult.setTotal(mData.size());
		mResult.setAlias(mAlias);
		mResult.setActionField(mActionField);
		mResult.setCanLoadMoreInCurrentDs(false);
		mResult.setHasNextSource(false);
		addToAllResult(mResult);
		return mResult;
	}

	@Override
	public void retrieveDataAsync(IDataSourceRetrieveListener listener,
			boolean convertToModel) {
		mResult = SdkManager.sharedManager().DataSourceFactory().makeListResult(mData);
		mResult.setPage(0);
		mResult.setPageSize(mData.size() + 1);
		mResult.setTotal(mData.size());
		mResult.setAlias(mAlias);
		mResult.setActionField(mActionField);
		mResult.setCanLoadMoreInCurrentDs(false);
		mResult.setHasNextSource(false);
		addToAllResult(mResult);
		// The listener is called on the calling thread, first with the data and then with done.
		// Unlike the completion in nextPageWithCompletion, it must not be null.
		listener.onCacheDataRetrieve(this, mResult, false, null);
		listener.done(this);
	}

	@Override
	public boolean haveNextPage() {
		return false;
	}

	@Override
	public IDataResult nextPage(boolean convertToModel) throws SdkException {
		return null;
	}

	@Override
	public void nextPageAsync(IDataSourceRetrieveListener delegate) {

	}
}
