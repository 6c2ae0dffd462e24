/*
 * Merges an ordered list of child data sources into one paged source. Each page request reads from
 * the child at mPointer and moves on once that child cannot load more. It keeps reading until the
 * page holds mPageSize items or no child is left. Page size, bound arguments and reset go to every
 * child, and each page is appended to the accumulated result.
 */
package com.nd.smartcan.datalayer;

import com.nd.smartcan.datalayer.exception.SdkException;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.interfaces.IDataSource;

import java.util.List;

/**这是Combined的数据源,由N个数据源的组成
 * @ClassName: CombineDataSource 
 */
public final class CombineDataSource extends DataSourceBase {
	private List<IDataSource> mDataSources;
	private int mPointer;
	public CombineDataSource(List<IDataSource> sources) {
		mPointer = 0;
		mDataSources = sources;
	}
	
	@Override
	public void setPageSize(int pageSize) {
		this.mPageSize = pageSize;
		if (mDataSources == null)
			return ;
		for (IDataSource source : mDataSources) {
			source.setPageSize(pageSize);
		}
	}
	
	@Override
	public void bindArgument(String argument, Object object) {
		if (mDataSources == null)
			return ;
		for (IDataSource source : mDataSources) {
			source.bindArgument(argument, object);
		}
	}
	
	private IDataSource currentDataSource() {
		if (mDataSources == null || mPointer >= mDataSources.size())
			return null;
		return mDataSources.get(mPointer);
	}
	
	private IDataSource nextDataSource() {
		mPointer++;
		if (mPointer > mDataSources.size() - 1) {
			return null;
		}
		return currentDataSource();
	}
	
	@Override
	public synchronized void nextPageWithCompletion(IDataSourceComplete complete) {
		// mPage starts at -1, so the first call builds page 0. The combined total is unknown, so
		// it is set to -1.
		this.mPage++;
		int start = mPage;
		int size  = this.mPageSize;
		mResult = nextPage(mPage);
		mResult.setTotal(-1);
		mResult.setPage(start);
		mResult.setPageSize(size);
		mResult.setAlias(mAlias);
		
		// With three children, a pointer of 0 or 1 reports a further source and a pointer of 2
		// does not.
		if (mPointer < mDataSources.size() - 1)
			mResult.setHasNextSource(true);
		else
			mResult.setHasNextSource(false);
			
		addToAllResult(mResult);
		if (complete != null) {
			complete.completion(this);
		}
	}
	
	private ListMapResult nextPage(int start) {
		mTmpResult = new ListMapResult();
		mTmpResult.setPage(mPage);
		mTmpResult.setTotal(-1);
		mTmpResult.setPageSize(mPageSize);
		makeResult();
		return mTmpResult;
	}
	
	private ListMapResult mTmpResult;
	
	private void makeResult(){
		IDataSource source = currentDataSource();
		if (source == null)
			return ;
		// switch to the next source once the current one has been read and is exhausted
		while(source.getPage() != -1 && source.result().canLoadMoreInCurrentDs() == false) {
			source = nextDataSource();
			break;
		}
		
		if (source == null)
			return;
		
		source.nextPageWithCompletion(null);
		IDataResult result = source.result();
		mTmpResult.addResult(result.allItems());
		// A short page recurses. For example, with a page size of 10 and 6 items from an exhausted
		// child, the next child's page is added too, so a page can exceed mPageSize.
		if (mTmpResult.count() < mPageSize) {
			makeResult();
		}
		
		// This runs after the recursion returns, so the value kept comes from the first child read
		// for this page.
		mTmpResult.setCanLoadMoreInCurrentDs(result.canLoadMoreInCurrentDs());
	}

	@Override
	public void reset() {
		mPointer = 0;
		if (mDataSources == null)
			return ;
		for (IDataSource source : mDataSources) {
			source.reset();
		}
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
	public void nextPageAsync(IDataSourceRetrieveListener listener) {

	}

	@Override
	public IDataResult retrieveData(boolean convertToModel) throws SdkException {
		return null;
	}

	@Override
	public void retrieveDataAsync(IDataSourceRetrieveListener listener,
			boolean convertToModel) {

	}
}
