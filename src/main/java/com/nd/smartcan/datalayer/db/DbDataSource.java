/*
 * A data source that pages through the rows of one SQL string run against an ISQLiteDb. Before
 * each query, replaceArgument pastes bind values into the SQL text and resolves <delif:...>
 * markers. nextPage(int) appends limit and offset, and getTotalCount rewrites the same SQL into a
 * count query. retrieveData, nextPageWithCompletion and retrieveDataAsync each advance mPage and
 * fetch that page plus the total. Each then sets the result's paging fields, stores it in mResult
 * and adds it to the accumulated results. The async variant queries on a new thread and reports
 * through the listener.
 */
package com.nd.smartcan.datalayer.db;

import android.database.Cursor;

import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;
import com.nd.smartcan.commons.util.database.ISQLiteDb;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.DataSourceBase;
import com.nd.smartcan.datalayer.ListMapResult;
import com.nd.smartcan.datalayer.exception.SdkException;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.interfaces.IDataSource;
import com.nd.smartcan.datalayer.manager.SdkManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DbDataSource extends DataSourceBase {
	private static final String TAG = "DbDataSource";
	private String mSql;
	private String mKeyField = "key";
	/**
	 * Defaults to DbManager's shared database; the two-argument constructor replaces it.
	 */
	private ISQLiteDb mDb = DbManager.instance().getDb();

	public DbDataSource(String sql) {
		mSql = sql;
	}

	public DbDataSource(String sql, ISQLiteDb db) {
		mSql = sql;
		mDb = db;
	}

	public void setKeyField(String keyField) {
		mKeyField = keyField;
	}

	/**
	 * This is plain text replacement, not parameter binding: every occurrence of each map key in
	 * the SQL is replaced. Numbers and strings go in as they are, maps and lists as JSON, and any
	 * other type, or a failed conversion, as an empty string. A null map returns the SQL
	 * unchanged.
	 */
	public static String replaceArgument(Map<String, Object> valueMap, String sql) {

		if (valueMap == null) {
			return sql;
		}

		for (String key : valueMap.keySet()) {
			Object value = valueMap.get(key);
			String s = "";
			if (value instanceof Number) {
				s = ((Number) value).toString();
			} else if (value instanceof String) {
				s = (String) value;
			} else if (value instanceof Map<?, ?>) {
				try {
					@SuppressWarnings("unchecked")
					Map<String, Object> v = (Map<String, Object>) value;
					s = JsonUtils.map2jsonStr(v);
				} catch (Exception e) {
					String msg = e.getMessage();
					Logger.w(DbDataSource.class, "convert bind map value to string failed " + msg);
				}
			} else if (value instanceof List<?>) {
				try {
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> v = (List<Map<String, Object>>) value;
					s = JsonUtils.list2jsonStr(v);
				} catch (Exception e) {
					String msg = e.getMessage();
					Logger.w(DbDataSource.class, "convert bind list value to string failed " + msg);
				}
			} else {
				Logger.w(DbDataSource.class, "unsupport bind value type");
			}
			sql = sql.replace(key, s);

		}

		// <delif:a=b text/> becomes " 1=1 " when a equals b, otherwise text
		Pattern pattern = Pattern.compile("<delif:([^ \\/]*) +([^\\/]*)\\/>");
		Matcher matcher = pattern.matcher(sql);

		while (matcher.find()) {
			String total = matcher.group();
			String cond = matcher.group(1);
			String dst = matcher.group(2);
			int pos = cond.indexOf("=");
			// A condition without '=' leaves its marker in the SQL.
			if (pos == -1) {
				continue;
			}

			if (cond.substring(0, pos).equalsIgnoreCase(cond.substring(pos + 1))) {
				// replace rewrites every identical marker at once; the matcher keeps scanning the
				// string it was created on.
				sql = sql.replace(total, " 1=1 ");
			} else {
				sql = sql.replace(total, dst);
			}
		}

		return sql;
	}

	@Override
	public void nextPageWithCompletion(IDataSourceComplete complete) {
		// mPage is advanced before the query. Offsets are page times page size, so with size 3,
		// page 1 reads limit 3 offset 3.
		mPage++;
		int page = mPage;
		int pageSize = mPageSize;
		int total = getTotalCount();

		mResult = nextPage(mPage);
		mResult.setTotal(total);
		mResult.setPage(page);
		mResult.setPageSize(pageSize);
		mResult.setHasNextSource(false);
		mResult.setAlias(mAlias);
		mResult.setActionField(mActionField);
		// More rows remain when the total exceeds the rows up to this page: total 7, page 1, size
		// 3 gives 7 > 6, true; page 2 gives 7 > 9, false.
		mResult.setCanLoadMoreInCurrentDs(total > (page + 1) * pageSize);
		addToAllResult(mResult);
		if (complete != null) {
			complete.completion(this);
		}
	}

	protected ListMapResult nextPage(int page) {
		String sql = replaceArgument(mBindParam, mSql);
		// A page size of zero or less skips the limit clause and returns every row.
		if (mPageSize > 0) {
			int pageSize = mPageSize;
			int offset = mPageSize * page;
			sql += String.format(" limit %1$d offset %2$d", pageSize, offset);
		}
		Cursor cursor = mDb.rawQuery(sql, null);

		return SdkManager.sharedManager().DataSourceFactory().makeListResult(cursor);
	}

	private int getTotalCount() {
		String sql = replaceArgument(mBindParam, mSql);

		String lowerSql = sql.toLowerCase(Locale.ENGLISH);
		// The count keeps the text from the first " from " up to the last "order by", e.g. "select
		// a from t where b=1 order by a" becomes "select count(*)  from t where b=1 ".
		int posBegin = lowerSql.indexOf(" from ");
		int posEnd = lowerSql.lastIndexOf("order by");
		sql = "select count(*) " + (posEnd == -1 ? sql.substring(posBegin) : sql.substring(posBegin, posEnd));

		Cursor cursor = mDb.rawQuery(sql, null);
		int ret = 0;
		// A null cursor or one without a row leaves the count at 0.
		if (cursor != null) {
			if (cursor.moveToNext()) {
				ret = cursor.getInt(0);
			}
			PlutoSqliteInstrumentation.cursorClose(cursor);
		}
		return ret;
	}

	@Override
	public boolean hasRefreshResult() {
		// This source never offers a refresh result or a following source page through these
		// methods.
		return false;
	}

	@Override
	public boolean haveNextPage() {
		return false;
	}

	@Override
	public void nextPageAsync(IDataSourceRetrieveListener listener) {

	}

	@Override
	public IDataResult nextPage(boolean isCache) throws SdkException {
		return null;
	}

	@Override
	public IDataResult retrieveData(boolean isCache) throws SdkException {
		mPage++;
		int page = mPage;
		int pageSize = mPageSize;
		int total = getTotalCount();

		mResult = nextPage(mPage);
		mResult.setTotal(total);
		mResult.setPage(page);
		mResult.setPageSize(pageSize);
		mResult.setHasNextSource(false);
		mResult.setAlias(mAlias);
		mResult.setActionField(mActionField);
		mResult.setCanLoadMoreInCurrentDs(total > (page + 1) * pageSize);
		addToAllResult(mResult);
		return mResult;
	}

	@Override
	public void retrieveDataAsync(final IDataSourceRetrieveListener listener, boolean isCache) {
		// mPage is advanced on the calling thread and copied into finals, so the worker queries
		// the page chosen at call time.
		mPage++;
		final int oriPage = mPage;
		final int oriPageSize = mPageSize;
		Thread dbtask = new Thread() {

			@Override
			public void run() {
				int total = getTotalCount();

				ListMapResult result = nextPage(oriPage);
				result.setTotal(total);
				result.setPage(oriPage);
				result.setPageSize(oriPageSize);
				result.setHasNextSource(false);
				result.setAlias(mAlias);
				result.setActionField(mActionField);
				result.setCanLoadMoreInCurrentDs(total > (oriPage + 1) * oriPageSize);
				mResult = result;
				addToAllResult(result);
				// Both listener calls run on the worker thread, the result first and then done.
				listener.onCacheDataRetrieve(DbDataSource.this, result, false, null);
				listener.done(DbDataSource.this);
			}
		};
		dbtask.start();
	}
}
