/*
 * Holds the state and behaviour shared by data sources: paging counters, the current and
 * accumulated results, bound arguments, aliases, JS convertor settings and a raw definition map.
 * Subclasses fill mResult and pass it to addToAllResult, which appends its items to mAllResult and
 * copies its metadata there. result() then returns mAllResult. bindArgument stores values under
 * ${name} keys, and bindData writes dictionary values into ${name} placeholders inside mRawDefine.
 */
package com.nd.smartcan.datalayer;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.interfaces.IDataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 一些对于IDataSource来说通用的操作遍历的实现
 * @ClassName: DataSourceBase 
 */
public abstract class DataSourceBase implements IDataSource {
	
	/*
	 * 翻页指示
	 * 翻页前为页情况为 -1,当为0时认为读入第一页
	 */
	protected int mPage = -1;
	
	/*
	 * 每页大小
	 */
	protected int mPageSize = 100;
	
	/*
	 * 当前结果 
	 */
	protected IDataResult mResult;
	
	/*
	 * 第一页开始至最后一页的结果
	 */
	protected IDataResult mAllResult;
	
	/*
	 * 是否有子数据源
	 */
	protected boolean mHasNextSource = false;
	
	/**
	 * Keys are stored wrapped as ${argument}, so "id" is stored as "${id}". The map is created on
	 * the first bind.
	 */
	protected Map<String,Object> mBindParam;
	/*
	 * 别名栏目
	 */
	protected Map<String,String> mAlias;
	/*
	 * 动作栏目
	 */
	protected Map<String,String> mActionField;
	
	protected boolean mHaveNextPage;
	
	@Override
	public int getLastPageCondition() {
		return mLastPageCondition;
	}

	@Override
	public void setLastPageCondition(int mLastPageCondition) {
		this.mLastPageCondition = mLastPageCondition;
	}

	protected int mLastPageCondition;
	
	@Override
	public void setPageSize(int pageSize) {
		this.mPageSize = pageSize;
	}
	
	@Override
	public int getPageSize(){
		return this.mPageSize;
	}
	
	@Override
	public int getPage(){
		return this.mPage;
	}
	
	@Override
	public void setAlias(Map<String, String> map) {
		this.mAlias = map;
	}
	
	@Override
	public void setActionField(Map<String, String> map) {
		this.mActionField = map;
	}
	
	/**
	 * Checks the accumulated result first, then mListMapResult with the current JS settings
	 * applied, and otherwise falls back to allResult().
	 */
	@Override
	public synchronized IDataResult result() {
		if (mAllResult != null) {
			return mAllResult;
		} else if (mListMapResult != null) {
			mListMapResult.setJsConvertFile(mJsConvertFile);
			if (mJsContext != null) {
				mListMapResult.setJsContext(mJsContext);
			}
			return mListMapResult;
		}
		return allResult();
	}
	
	private IDataResult mListMapResult;
	
	protected Map<String, Object> mRawDefine;
	@Override
	public IDataResult allResult() {
		// When nothing has accumulated, each call returns a new empty ListMapResult, so changes
		// made to it are not kept.
		if (mAllResult != null)
			return mAllResult;
		else
			return new ListMapResult();
	}
	
	/**
	 * The same MapObject is added to both mResult and mAllResult, so both must already exist.
	 */
	public void addResult(List<Map<String,Object>> items) {
		for (Map<String, Object> map : items) {
			MapObject obj = new MapObject(map);
			mResult.addItem(obj);
			mAllResult.addItem(obj);
		}
	}
	
	@Override
	public void addToAllResult(IDataResult result) {
		
		// The accumulated result is created lazily with the incoming result's class through its
		// no-arg constructor. A failure is only logged.
		if (mAllResult == null) {
			try {
				mAllResult = result.getClass().newInstance();
			} catch (InstantiationException e) {
				Logger.w(this.getClass(), "APF" + e.getMessage());
			} catch (IllegalAccessException e) {
				Logger.w(this.getClass(), "APF" + e.getMessage());
			}
		}
		// Items are appended, but total, page, next-source and load-more flags are overwritten by
		// the latest page. Page size comes from this source, not from the result.
		mAllResult.addResult(result.allItems());
		mAllResult.setTotal(result.total());
		mAllResult.setPage(result.getPage());
		mAllResult.setPageSize(mPageSize);
		mAllResult.setHasNextSource(result.hasNextSource());
		mAllResult.setCanLoadMoreInCurrentDs(result.canLoadMoreInCurrentDs());
		mAllResult.setAlias(mAlias);
		mAllResult.setActionField(mActionField);
		mAllResult.setJsConvertFile(mJsConvertFile);
		mAllResult.setGlobal(result.getGlobal());
		if (mJsContext != null) {
			mAllResult.setJsContext(mJsContext);
		}
	}
	
	protected void clearAllResult() {
		mAllResult = null;
	}
	
	@Override
	public void bindArgument(String argument, Object object) {
		if (mBindParam == null) {
			mBindParam = new HashMap<String, Object>();
		}
		// String.format turns "id" into "${id}", the same form that bindData searches for.
		mBindParam.put(String.format("${%1$s}", argument), object);
	}
	
	@Override
	public void reset() {
		// Returning mPage to -1 makes the next page call start at page 0. Bindings, aliases and JS
		// settings are kept.
		mPage = -1;
		mResult = null;
		mAllResult = null;
	}
	
	protected String mJsConvertFile = null;

	@Override
	public void setJsConvertorFile(String file) {
		mJsConvertFile = file;
	}
	
	protected Object mJsContext = null;
	@Override
	public void setJsContext(Object context) {
		mJsContext = context;
	}
	
	@Override
	public String getJsConvertorFile() {
		return mJsConvertFile;
	}
	
	@Override
	public Object getJsContext() {
		return mJsContext;
	}
	
	@Override
	public boolean hasRefreshResult() {
		return false;
	}

	@Override
	public void useRefreshResult() {
	}
    
	/**
	 * Each path is a dot-separated route through nested maps. For example, "api.uri" reads
	 * mRawDefine.get("api").get("uri"). A missing key or a non-map step leaves that path
	 * untouched.
	 */
	@Override
	public void bindData(Map<String,String> dict, String ... path) {
		if (path == null || dict == null)
			return;
		// Placeholder names match \w+, so only letters, digits and underscores are found.
		Pattern pattern = Pattern.compile("\\$\\{(\\w+)\\}");
		
		for (String pathString : path) {
			// split takes a regex, so the dot is escaped to split on literal dots.
			String[] singlePath = pathString.split("\\.");
			Map<String, Object> define = mRawDefine;
			Object objPath = define;
			Object parent = null;
			for (String item : singlePath) {
				if (objPath == null)
					break;
				if (objPath instanceof Map<?,?>) {
					parent = objPath;
					objPath = ((Map<?,?>)objPath).get(item);
				}
				else {
					objPath = null;
				}
			}
			if (objPath instanceof String) {
				String var = (String)objPath;
				Matcher matcher = pattern.matcher(var);
				while (matcher.find()) {
					String key = matcher.group(1);
					String value = dict.get(matcher.group(1));
					if (value != null) {
						// Unknown names stay as they are. For example, "/u/${id}/${x}" with
						// {id:"42"} becomes "/u/42/${x}".
						var = var.replace("${" + key + "}", value);
					}
				}
				@SuppressWarnings("unchecked")
				Map<String, Object> parentMap = (Map<String, Object>)parent;
				// The substituted string replaces the original in its parent map, which changes
				// mRawDefine in place.
				parentMap.put(singlePath[singlePath.length - 1], var);
			}
		}
	}
	
	@Override
	public void setRawDefine(Map<String, Object> define) {
		mRawDefine = define;
	}
	
	@Override
	public void setOptions(Map<String, Object> options) {}
	
	@Override
	public Map<String, Object> getOptions() {
		return null;
	}
	
	@Override
	public void clearOptions() {}
	
	@Override
	public void applyParam(Map<String, Object> params) {
		if (params == null)
			return;
		// Each entry goes through bindArgument, so every key gets the ${} wrapping.
		for (String key : params.keySet()) {
			bindArgument(key, params.get(key));
		}
	}
	
	@Override
	public boolean cacheExpire() {
		return false;
	}
	
	@Override
	public void cancel(){}
}
