/*
 * Keeps API response caches in one SQLite database per name. Each view gets its own table with
 * fixed bookkeeping columns, and its rows are inserted or updated with chosen fields encrypted
 * under the member id. List requests are tracked in cp_list_request_mstr, which stores the request
 * fingerprint, page, last_seq, expire, tick and global, and cp_list_requestd_det links each
 * request_seq to cached rows by cache_seq and list_order. Detail lookups use cp_detail_cache.
 * Reads turn rows back into maps: flagged columns are decrypted, prefixed strings become lists or
 * maps, and a failed decryption marks its list request expired. Field names containing dots are
 * stored with "__" instead.
 */
package com.nd.smartcan.frame.smtDao.cache;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;
import com.nd.smartcan.commons.util.database.ExtendSQLiteDb;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.security.Base64;
import com.nd.smartcan.datalayer.db.DbManager;
import com.nd.smartcan.datalayer.manager.SdkManager;
import com.nd.smartcan.datalayer.tools.DbUtil;
import com.nd.smartcan.frame.smtDao.DaoUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 协议IO的缓存
 */
final class ICacheImp implements ICache {
	 
    private final String TAG = "ICacheImp";
    
	/**
	 * 需要处理的数据库名称
	 */
	private String dbName;

	/**
	 * 需要处理的数据库
	 */
	private final ExtendSQLiteDb db;
	
	/**
	 * The database name is "new_way_Dao_" plus the argument, or a fixed default when the argument
	 * is null or blank. For example, "user" opens "new_way_Dao_user".
	 */
	public ICacheImp(Context c, String db) {
		if (db != null && !db.trim().isEmpty()) {
			this.dbName = "new_way_Dao_" + db;
		}else{
			this.dbName = "new_way_Dao_defaultNewDao_datalayer";
		}
		
        // The application is registered with SdkManager only when none is set yet, and this
        // happens before the DbManager lookup.
        if (SdkManager.sharedManager().getApp() == null){
            SdkManager.sharedManager().setApp((Application) c.getApplicationContext());
        }
		this.db = DbManager.instance().getExtendDb(this.dbName);
		// A null table name limits this startup purge to request master and detail rows; no view
		// table is cleaned here.
		doDeleteExpiredTempCache(this.db, null);
	}

    ExtendSQLiteDb getDb(){
	    return db;
    }

	/**
	 * 获取数据库的名称
	 * @return
	 */
	@Override
	public String getDbName(){
		return this.dbName;
	}
	
	/**
	 * @param tbName 表
	 * @return 获取表的字段详情
	 */
    @Override
    @NonNull
	public Map<String, String> getColumns(String tbName){
		Map<String, String> retList = new LinkedHashMap<String, String>();

		// A blank table name returns the empty map without querying.
		if (DaoUtils.isBusinessEmpty(tbName)) {
			return retList;
		}
		
		// 查询获取表头信息
		Cursor c = null;
		try {
			String sql = "PRAGMA table_info('" + tbName + "')";
			c = db.rawQuery(sql, null);
			if (c != null) {
				int col_name = c.getColumnIndex("name");
				int col_type = c.getColumnIndex("type");
				while (c.moveToNext()) {
					retList.put(c.getString(col_name), c.getString(col_type));
				}	
			}
		} catch (Exception err) {
			// On an error, whatever columns were read before the failure are still returned.
			Logger.w(TAG, tbName + "获取表详情错误 " + err.getMessage());
		} finally {
			if (c != null) {
				PlutoSqliteInstrumentation.cursorClose(c);
			}
		}
		
		return retList;
	}
		
	/**
	 * 创建缓存表
	 * @param tableName 表名称
	 * @param cacheFields 存储的字段的列表
	 * @return true 表示成功
	 */
	@Override
	public boolean createCacheTable(String tableName, Map<String, String> cacheFields) {
		// Returns false for a blank name or an existing table. It returns true only after the
		// CREATE TABLE and index statements run; errors from execSQL propagate to the caller.
		if (tableName == null || tableName.trim().isEmpty()) {
            Logger.w(TAG, "要创建的表名称是是空");
            return false;
        }
		
		// 如果表已经存在，不再创建
		if (existTable(tableName)) {
            Logger.w(TAG, "要创建的表已经存在，不用在创建");
            return false;
        }
		
		StringBuilder builder = new StringBuilder();
		// Every cache table starts with _cache_seq as the autoincrement key plus _entity_id,
		// _member_id, _key, _last_update (defaulting to local time) and _tick. Each definition
		// ends in a comma that is trimmed later.
		builder.append(String.format(
				"create table %1$s (_cache_seq INTEGER PRIMARY KEY AUTOINCREMENT ,"
						+ "_entity_id int not null default 0,"
						+ "_member_id int not null default 0,"
						+ "_key varchar not null default 0,"
						+ "_last_update timestamp not null default (datetime('now', 'localtime')),"
						+ "_tick int not null default 0,",
				tableName));
		
		
		for (String key : cacheFields.keySet()) {
		    // Caller fields with the same name as a fixed column are skipped, so the table is not
		    // declared with that column twice.
		    if ("_entity_id".equals(key) ||
		            "_member_id".equals(key) ||
		            "_key".equals(key) ||
		            "_last_update".equals(key) ||
		            "_tick".equals(key)) {
                continue;
            }
		    // cacheFields is iterated without a null check, so it must not be null.
		    String fieldType = cacheFields.get(key);
			builder.append(String.format(Locale.getDefault(),
					" %1$s %2$s default null,", key, fieldType));
		}

		// Removes the last trailing comma and closes the statement. For example, {title: varchar}
		// ends as "..._tick int not null default 0, title varchar default null)". With no caller
		// fields, the comma after _tick is the one removed.
		String sql = builder.substring(0, builder.length() - 1) + ")";
		Logger.d(TAG, sql);
		db.execSQL(sql);
		
		// _key 字段创建索引
		createIndex(tableName);
		return true;
	}

	/**
	 * The index is named tableName + "_key" and covers (_entity_id, _key, _member_id), the columns
	 * used by the key-based deletes. "if not exists" makes repeated calls harmless.
	 */
	private void createIndex(final String tableName) {
		// 对 _key 字段做索引
		String sql = "create index if not exists " + tableName + "_key on " + tableName + "(_entity_id,_key, _member_id)";
		Logger.d(TAG, sql);
		db.execSQL(sql);
	}

	/**
	 * 检查表是否存在
	 * @param tableName 表名称
	 * @return 表存在返回true
	 */
	@Override
	public boolean existTable(String tableName){
		return DbManager.instance().existTable(db,tableName);
	}
	
	/**
	 *  本地标记缓存过期
	 * 
	 * @param request
	 * @return 成功返回true
	 */
	@Override
	public boolean updateMstrExpire(String request, long expireSecond, String apiKey, String apiNamespace) {
		// Converts a relative lifetime to absolute epoch seconds. At 1,000,000 s with expireSecond
		// 60 it stores 1,000,060. Passing 0 makes the request expired at once, because
		// isDateExpire also treats equality as expired.
		Long expire = System.currentTimeMillis() / 1000 + expireSecond;
		return updateMstrExpireValue(request, expire, apiKey, apiNamespace);
	}	
	
	/**
	 * Matches on request, api_name and api_ns only, so every member's row for that request gets
	 * the new expire.
	 */
	private boolean updateMstrExpireValue(String request, long expire, String apiKey, String apiNamespace) {
		try {
			String sql = "update cp_list_request_mstr set expire=" + expire
					+ " where request=? and api_name=? and api_ns=?";
			db.execSQL(sql, toArgs(request, apiKey, apiNamespace));
			// Returns true even when no row matched; only an exception gives false.
			return true;
		} catch (Exception err) {
            Logger.w(TAG, "" + err.getMessage());
		}

		return false;
	}

    /**
     * 获取表字段
     * @param tbName
     * @return tbName表的列集合
     */
    @NonNull
    @Override
    public List<String> getTableColumns(String tbName) {
        // Column names come back in table order; a missing table or an error gives an empty list.
        Map<String, String> cols = getColumns(tbName);
        List<String> retList = new ArrayList<String>();

        if( cols.size()>0 ){
            retList.addAll(cols.keySet());
        }

        return retList;
    }

	/**
	 * 给表增加字段
	 * 
	 * @param tableName 表名称
	 * @param fields 字段列表
	 * @return 修改成功返回true
	 */
	@Override
	public boolean addTableColumns(String tableName, Map<String, String> fields) {
		// Returns false for a blank name, a missing table or empty fields. Otherwise it returns
		// true, even when every field already existed.
		if (tableName == null || tableName.trim().isEmpty()) {
            Logger.w(TAG, "要addTableColumns表名称是是空");
            return false;
        }
		
		// 表不存在，返回
		if (!existTable(tableName))
		{
            Logger.w(TAG, "表不存在，请先创建表 " + tableName);
			return false;
		}
		
		if (fields == null || fields.isEmpty()) {
            Logger.w(TAG, "要添加的字段是空");
            return false;
        }
		
		// 获取并对比类型， 如果存在，则不再添加
		boolean isExist = false;
		// Existing columns are read once, and each new field is checked against them by exact map
		// key.
		Map<String, String> dbFields = getColumns(tableName);
		if( dbFields.size()>0 ){
			isExist = true;
		}
		
		Set<String> keys = fields.keySet();
		StringBuilder builder = new StringBuilder();
		for (String key: keys) {
			if (isExist && dbFields.containsKey(key)) {
				// 已经存在
                Logger.i(TAG, tableName + "该表已经存在改字段 " + key);
				continue;
			}
			
			// One ALTER TABLE statement is issued per column, because SQLite's ADD adds a single
			// column per statement.
			builder.append("alter table ");
			builder.append(tableName);
			builder.append(" add ");
			builder.append(key);
			builder.append(" ");
			builder.append(fields.get(key));
			builder.append(" default null");
            Logger.i(TAG, builder.toString());
			// An execSQL failure propagates; columns added earlier in the loop stay in the table.
			db.execSQL(builder.toString());
			builder.delete(0, builder.length());
		}

		return true;
	}
	
	/**
	 * 更新缓存数据
	 * @param tableName 表
	 * @param cacheData 数据
	 * @param memberId 成员ID
	 * @param _cache_seq _cache_seq
	 * @param keyFieldName 
	 * @param uniqueFields 
     * @param cacheFields
	 * @return 成功返回true
	 */
	@Override
	public boolean updateCacheData(String tableName, Map<String, Object> cacheData, int memberId, int _cache_seq, String keyFieldName,
								   Map<String, String> uniqueFields, List<String> cacheFields)
    {
        try {
			// The key value is read before the bookkeeping keys are removed. A missing key value
			// throws a NullPointerException, which the generic catch turns into false.
			String _keyValue = cacheData.get(keyFieldName).toString();
			
			StringBuilder builder = new StringBuilder();
			// memberId is written as a quoted literal, and _key is the first bound parameter.
			builder.append(String.format(
					Locale.getDefault(),
					"update %1$s set _member_id='%2$s',_key=?,",
					tableName, memberId));

			// 去掉无用的字段
			cacheData.remove("_cache_seq");
			cacheData.remove("_member_id");
			cacheData.remove("_key");

            // Slot 0 holds _key. The rest follow the map's iteration order, which is the same
            // order used to build the "col=?" list, so placeholders and values line up.
            Object[] vals = new Object[cacheData.size() + 1];
            vals[0] = _keyValue;
			int size = cacheData.size();
			int i = 0;
			for (String key : cacheData.keySet()) {
                // Dotted keys become "__" column names, for example "a.b" becomes "a__b".
                builder.append(toDbField(key));
                builder.append("=?");
                // Pre-increment places the first data value at index 1, right after _key.
                vals[++i] = getEncryptData(uniqueFields, cacheFields, key, cacheData.get(key), memberId);
				// A comma is added between assignments but not after the last one; with two fields
				// this gives "a=?,b=?".
				if (i != size) {
					builder.append(",");
				}
			}
			builder.append(String.format(Locale.getDefault(),
					" where _cache_seq=%1$d and _member_id='%2$s'", _cache_seq,
					memberId));
			String sql = builder.toString();
            Logger.i(TAG, sql);
            db.execSQL(sql, vals);
		} catch (SQLiteException err) {
            // SQLite errors are rethrown so the caller can retry. Any other exception, such as a
            // type mismatch, returns false.
            Logger.w(TAG, "更新缓存数据执行sql语句出现问题，会重试" + err.getMessage());
            throw err;
		} catch (Exception err) {
            Logger.w(TAG, "注意同一个表的数据类型一定要一致。 " + err.getMessage());
			return false;
		}

		return true;
	}

    /**
     * 判断要插入或者更新的数据是否存在
     * @param stmt
     * @param key
     * @param keyValue
     * @param memberId
     * @return
     */
    @Override
    public boolean existCacheRecord(SQLiteStatement stmt, int key, String keyValue, int memberId) {
        // The statement must take key, keyValue and memberId as its three parameters and return
        // one number. A positive result means the record exists. A null statement leaves 9999 in
        // place and so reports true.
        long index = 9999;
        if (stmt != null) {
            stmt.bindLong(1, key);
            stmt.bindString(2, keyValue);
            stmt.bindLong(3, memberId);
            // simpleQueryForLong throws when the query yields no row, and that exception is not
            // caught here.
            index = stmt.simpleQueryForLong();
        }
        return index <= 0 ? false : true;
    }

	/**
	 * 插入缓存数据
	 * @param stmt sql
	 * @param cacheFields
	 * @param cacheData 数据
	 * @param uniqueFields
	 * @param columns key:表列
     * @param memberId
	 * @return 返回插入缓存数据的_cache_seq
	 */
	@Override
	public long insertCacheRecord(SQLiteStatement stmt, List<String> cacheFields, Map<String, Object> cacheData,
								  Map<String, String> uniqueFields, @NonNull Map<String, Object> columns, int memberId) {
       // Bind positions 1..n follow the iteration order of the columns keys, so the caller's
       // statement must list placeholders in that same order. The method returns -1 when a
       // non-SQLite exception occurs.
       long _cache_seq = -1;
        try {
			int i = 1;
			for (String key : columns.keySet()) {
                Object obj = cacheData.get(key);
                // Missing values for the bookkeeping columns get the same defaults as the table
                // definition: 0, or "0" for _key. Any other missing column is bound as null.
                if ( obj == null ){
                    if ("_entity_id".equals(key)) {
                        stmt.bindLong(i, 0);
                    }else if ("_member_id".equals(key)) {
                        stmt.bindLong(i, 0);
                    }else if ("_key".equals(key)) {
                        stmt.bindString(i, "0");
                    }else if ("_tick".equals(key)) {
                        stmt.bindLong(i, 0);
                    }else  {
                        stmt.bindNull(i);
                    }
                }else {
					// Only non-null values reach this step, so a missing _encrypt is bound as null
					// rather than as a computed mask.
					obj = getEncryptData(uniqueFields, cacheFields, key, obj, memberId);
					// Long and Integer bind as integers and Double as a real. Every other type,
					// Float and Boolean included, binds through toString().
					if (obj instanceof Long) {
						stmt.bindLong(i,(Long)obj);
					} else if (obj instanceof Integer) {
						stmt.bindLong(i, (Integer)obj);
					} else if (obj instanceof Double) {
						stmt.bindDouble(i, (Double)obj);				
					} else {
						stmt.bindString(i, obj.toString());
					}
                }
				i++;
			}

            // executeInsert returns the rowid, which equals _cache_seq because that column is the
            // INTEGER PRIMARY KEY.
            _cache_seq = stmt.executeInsert();

		} catch (SQLiteException e) {
			// SQLite errors are rethrown for the caller's retry. Other exceptions leave the -1
			// result.
			Logger.w("dbInsertPer",
					"插入缓存数据执行sql语句出现问题，会重试" + e.getMessage());
            // 抛出异常
            throw e;
		} catch (Exception err) {
			Logger.w("dbInsertPer", "注意同一个表的数据类型一定要一致。 " + err.getMessage());
		}
 
        return _cache_seq;
	}

    /**
     * Binds request sequence, cache sequence and order to positions 1 to 3 of the caller's
     * statement and returns its insert rowid. Exceptions propagate.
     */
    @Override
    public long replaceOrInsertRequestDet(SQLiteStatement stmt, int requestSeq, int _cache_seq, int order) {
        stmt.bindLong(1, requestSeq);
        stmt.bindLong(2, _cache_seq);
        stmt.bindLong(3, order);

        return stmt.executeInsert();
    }

    public boolean deleteCacheData(@NonNull String request, int memberId, String apiKey, String apiNamespace) {
        try {
            // A blank request returns false before anything is deleted.
            if (DaoUtils.isBusinessEmpty(request)) {
                Logger.w(TAG, "delete expire list cache 删除过期缓存 关键字 request 是空");
                return false;
            }
            // Detail rows are deleted first. Their subquery selects master rows, so deleting the
            // master rows first would leave the detail rows behind.
            String strDeleteSQL = String.format(Locale.getDefault(),
                    "delete from cp_list_requestd_det where request_seq in (select req from cp_list_request_mstr where request=? and _member_id=%1$s and api_name=? and api_ns=?)",
                    memberId);
            Logger.d(TAG, "delete expire list cache : " + strDeleteSQL);
            db.execSQL(strDeleteSQL, toArgs(request, apiKey, apiNamespace));

            strDeleteSQL = String.format(Locale.getDefault(),
                    "delete from cp_list_request_mstr where request=? and _member_id=%1$s and api_name=? and api_ns=?",
                    memberId);
            Logger.d(TAG, "delete expire list cache : " + strDeleteSQL);
            db.execSQL(strDeleteSQL, toArgs(request, apiKey, apiNamespace));
            return true;
        }catch (Exception e){
            Logger.e(TAG, "删除缓存出现异常 " + e.getMessage());
            return false;
        }
    }

    /**
     * String.valueOf turns null into the text "null", so a null argument matches that literal
     * text, not SQL NULL.
     */
    private static String[] toArgs(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * Only the presence of the key matters here; the mapped value is ignored.
     */
    private boolean isEncrypt(Map<String, String> uniqueFields, String filedName){
        return uniqueFields != null && uniqueFields.containsKey(filedName);
    }

    /**
     * 对指定字段字段进行加密
     * @param uniqueFields
     * @param cacheFields
     * @param key
     * @param cellData
     * @param memberId
     * @return
     */
    private Object getEncryptData(Map<String, String> uniqueFields, List<String> cacheFields, String key, Object cellData, int memberId){
        // The _encrypt column always gets the computed mask, whatever value was supplied. Fields
        // listed in uniqueFields are encrypted with the member id as the key text and then
        // Base64-encoded. All other values pass through unchanged.
        Object obj = cellData;
        if ("_encrypt".equals(key)) {
            obj = generateEncryptInt(cacheFields, uniqueFields);
        }else if (isEncrypt(uniqueFields, key)){
            obj = Base64.encode(DbUtil.toEncrypt(cellData, String.valueOf(memberId)));
        }
        return obj;
    }

    /**
     * 生成加密的字段标示 int类型 1 加密 0没有加密
     * @param columns
     * @param uniqueFields
     * @return
     */
	public static int generateEncryptInt(List<String> columns, Map<String, String> uniqueFields){
        // Builds one bit per column in list order, with the first column as the most significant
        // bit. For example, columns [a,b,c] with uniqueFields holding non-null values for a and c
        // gives "101", which is 5. Unlike isEncrypt, this checks for a non-null value. Null or
        // empty inputs give 0.
        if (columns != null && columns.size() > 0 && uniqueFields != null && !uniqueFields.isEmpty() && !uniqueFields.isEmpty()) {
            StringBuilder encrypt = new StringBuilder();
            for (String column : columns) {
                encrypt.append(uniqueFields.get(column) != null ? '1' : '0');
            }
            // intValue keeps only the low 32 bits of the parsed number.
            return new BigInteger(encrypt.toString(), 2).intValue();
        }
        return 0;
    }
	
	/**
	 * 删除列表的详情缓存数据
	 * 
	 * @param keys
	 * @param request
	 * @param tableName
	 * @return 成功返回true
	 */
	public boolean deleteListDetailCache(String keys, String request, String tableName,
			int _entity_id, String apiKey, String apiNamespace) {
        // keys is placed into IN (...) exactly as given, so it must already be a quoted
        // comma-separated list such as "'a','b'".
        Logger.i(TAG, "deleteListDetailCache begin, keys="+ keys +
                ", request=" + request + ", tableName=" + tableName);
		try {
			if (!existTable(tableName)) {
                Logger.i(TAG, "deleteListDetailCache delete tableName "+ tableName +" 不存在 ");
				return false;
			}
			
			// 删除被引用缓存
			String sql = String
					.format(Locale.getDefault(),
							"delete from cp_list_requestd_det where "
									+ "request_seq=(select req from cp_list_request_mstr where request=? and api_name=? and api_ns=?)"
									+ " and cache_seq in ( select _cache_seq from %1$s where _entity_id=%2$d and _key in (%3$s) )",
							tableName, _entity_id, keys);
			// Detail links are deleted before the rows, because their subquery selects cache_seq
			// from the view table rows that are about to be removed.
			db.execSQL(sql, toArgs(request, apiKey, apiNamespace));
            Logger.i(TAG, "deleteListDetailCache cp_list_requestd_det");

			sql = String
					.format(Locale.getDefault(),
							"delete from %1$s where _entity_id=%2$d and _key"
									+ " in (%3$s) ", tableName, _entity_id, keys);
			db.execSQL(sql);
            Logger.i(TAG, "deleteListDetailCache delete from %1$s");
			return true;
		} catch (Exception err) {
            Logger.w(TAG, "" + err.getMessage());
		} finally {
            Logger.i(TAG, "deleteListDetailCache end");
		}

		// Reached when the table is missing or an exception occurs.
		return false;
	}	
	
	/**
     * 列表请求更新服务器响应时间
     * 
     * @param tick
     * @param request
     * @param _member_id
     * @return 成功返回true
     */
    public boolean doUpdateTickForListRequest(long tick, String request, int _member_id, String apiKey, String apiNamespace) {
        // Sets tick on every page row of this request for the member. It returns true unless
        // execSQL throws.
        try {
            String sql = "update cp_list_request_mstr set tick=" + tick
                    + " where request=? and _member_id=" + _member_id 
					+ " and api_name=? and api_ns=?";
            db.execSQL(sql, toArgs(request, apiKey, apiNamespace));
            return true;
        } catch (Exception err) {
            Logger.w(TAG, "" + err.getMessage());
        }

        return false;
    }
	
	/**
	 * 删除过期的列表请求缓存
	 */
	private void doDeleteExpiredTempCache(ExtendSQLiteDb db, String tableName) {
		// The cutoff is 30 days, or 2,592,000 seconds, before now. Master rows whose absolute
		// expire is older than that are purged.
		long dt = System.currentTimeMillis()/1000 - 24 * 3600 * 30;
		Cursor c = null;
		try {
			// 过期 30 天
			c = db.rawQuery("select req,entity_id, api_ns, api_name from cp_list_request_mstr where expire<" + dt, null);
			if (c != null) { 
				while (c.moveToNext()) {
					int req = c.getInt(c.getColumnIndex("req"));
					int _entity_id = c.getInt(c.getColumnIndex("entity_id"));
					String namespace = c.getString(c.getColumnIndex("api_ns"));
					String key = c.getString(c.getColumnIndex("api_name"));
					
					// 删除缓存明细
					String sqlDelete = String.format(Locale.getDefault(), "delete from cp_list_requestd_det where request_seq=%1$d", req);
					db.execSQL(sqlDelete);
					
					sqlDelete = String.format(Locale.getDefault(), "delete from cp_list_request_mstr where req=%1$d", req);
					db.execSQL(sqlDelete);
					
					// View-table rows no longer referenced by any detail row are removed only when
					// a table name is given.
					if (tableName != null && !tableName.trim().isEmpty()) {
						deleteUnUsedListCache(tableName, _entity_id, namespace, key);
					}
				}
			}
		} catch (Exception err) {
            Logger.w(TAG, "" + err.getMessage());
		} finally {
			if (c != null) {
				PlutoSqliteInstrumentation.cursorClose(c);
			}
		}
	}

    /**
     * Keeps one unique index per table on (_entity_id, keyField, _member_id). It returns early if
     * the key field is empty or such an index already exists. Otherwise it drops the index named
     * after the key field recorded in cp_req_dict. If that field differs from the new one, it
     * deletes the entity's rows and records the new field. Finally it creates the index. Any
     * failure is only logged.
     */
    public void checkKeyFieldIndex(final String tableName, final String keyFieldName,
                                   final String apiNamespace, final String apiKey, final int entityId) {
        try {
            if (StringUtils.isEmpty(keyFieldName))
                return;

            // 检查已有的索引是否合理
            String indexName = tableName + "_i_" + keyFieldName;
            String checkIndexSQL = getIndexSql(db,indexName,tableName);
            // sqlite_master keeps the original CREATE text, so an index built below ends with ",
            // _member_id)", and this check recognises it regardless of case.
            if (!TextUtils.isEmpty(checkIndexSQL) && checkIndexSQL.toLowerCase().endsWith(", _member_id)")) {
                // 判定是联合索引，直接返回
                return;
            }

            // 删除本地字典中记录字段的旧索引
            String tmpKey = getKeyField(apiNamespace, apiKey);
            // cp_req_dict is written only when an entry already exists and names a different
            // field.
            if (!StringUtils.isEmpty(tmpKey)) {
                String delIndex = "drop index if exists " + tableName + "_i_" + tmpKey;
                db.execSQL(delIndex);

                if (!keyFieldName.equalsIgnoreCase(tmpKey)) {
                    // 字段变了删除缓存
                    String sqlDelete = String.format(Locale.getDefault(),
                            "delete from %1$s where _entity_id=%2$d ",
                            tableName, entityId);
                    // Rows cached under the old key field are removed before the unique index on
                    // the new field is built.
                    db.execSQL(sqlDelete);

                    // 更新字典（REPLACE INTO table_name (field1, field2, ...) VALUES (value1, value2, ...);）
                    Object[] vals = {apiNamespace, apiKey, keyFieldName};
                    db.execSQL("replace into cp_req_dict(api_ns,api_name,key_field) " +
                            "values(?,?,?) ", vals);
                }
            }

            // 创建指定字段的联合唯一索引
            String sql = "create unique index if not exists " + indexName +
                    " on " + tableName + "(_entity_id," + keyFieldName + ", _member_id)";
            db.execSQL(sql);
        } catch (Exception e){
            Logger.w(TAG, "创建索引失败 " + e.getMessage());
        }
    }

	/**
	 * 检查列表请求指纹是否存在
	 * 
	 * @param req 请求
	 * @param lastSeq lastSeq
	 * @param page 请求页
	 * @param memberId 成员ID
	 * @return 存在返回true
	 */
	@Override
	public boolean existListRequest(String req, String lastSeq, int page, int memberId, String apiKey, String apiNamespace) {
		// Returns true when any master row matches all six request values; errors give false.
		boolean ret = false;
		Cursor c = null;
		try {
			String sql = "select req from cp_list_request_mstr where request=? and last_seq=? and page=" + page + 
					" and _member_id=" + memberId + " and api_name=? and api_ns=?";
			c = db.rawQuery(sql, toArgs(req, lastSeq, apiKey, apiNamespace));
            Logger.i(getClass(), sql);
			if (c != null && c.moveToFirst()) {
				ret = true;
			}
		} catch (Exception err) {
            Logger.w(getClass(), "" + err.getMessage());
		} finally {
			if (c != null) {
				PlutoSqliteInstrumentation.cursorClose(c);
			}
		}
		
		return ret;
	}
	
	/**
	 * 列表分页缓存数组
	 * 
	 * @param viewUrl
	 * @param req
	 * @param lastSeq
	 * @param page
	 * @return 成功返回列表
	 */
	@Override
	public List<Map<String, Object>> arrayOfListRequest(String viewUrl,
			String req, String lastSeq, int page, int pageSize, int memberId, String apiKey, String apiNamespace) {
		// The request's master row is looked up first. With no match, req_seq becomes -1, and with
		// a null cursor it stays 0; the data query still runs with that value.
		List<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();
		
		// 请求表第一次查询的结果
		int req_seq = 0;
		
		// 第二次查询
		String sql = null;
		
		Cursor c = null;
		try {
			
			sql = String.format(Locale.getDefault(),
					"select req from cp_list_request_mstr where request=? and last_seq=? and page=%1$d and _member_id=%2$d and api_name=? and api_ns=?",
					page, memberId);
			c = db.rawQuery(sql, toArgs(req, lastSeq, apiKey, apiNamespace));
			if (c != null) {
				if (c.moveToFirst()) {
					// 获取 req
					req_seq = c.getInt(c.getColumnIndex("req"));
				} else {
					// 指纹表中不存在
					req_seq = -1;
				}
				PlutoSqliteInstrumentation.cursorClose(c);
			}
			
			// A missing view table returns the empty list.
			if (!existTable(viewUrl)) {
				return retList;
			}
			
			// Joins view rows to this request's detail links on cache_seq and orders them by
			// list_order.
			sql = String.format(Locale.getDefault(),
					"select %1$s.* from %2$s,cp_list_requestd_det where cache_seq=%3$s._cache_seq and request_seq=%4$d order by list_order",
					viewUrl, viewUrl, viewUrl, req_seq);
			
			// 分页
			if (pageSize > 0) {
				// With paging, the smallest list_order shifts the offset. For page 2, pageSize 20
				// and smallest order 40, the offset is 40 - 40 = 0. A smallest order of 0 adds no
				// offset.
				sql += String.format(Locale.getDefault(), " limit %1$d", pageSize);
				// order 字段
				String sql2 = String.format(Locale.getDefault(),
						"select list_order from cp_list_requestd_det where request_seq=%1$d order by list_order", req_seq);
				Cursor c2 = db.rawQuery(sql2, null);
				if (c2 != null) {
					if (c2.moveToFirst()) {
						// 获取 offset
						int offset = c2.getInt(c2.getColumnIndex("list_order"));
						if (offset > 0) {
							sql += String.format(Locale.getDefault(),
									" offset %1$d", page * pageSize - offset);
						}
					}
					PlutoSqliteInstrumentation.cursorClose(c2);
				}
			}
			
			// 查询数据表
			querySqlToList(retList, sql, memberId, req, apiKey, apiNamespace);
		} catch (Exception err) {
            Logger.w(getClass(), "" + err.getMessage());
        } finally {
            if (c != null) {
                PlutoSqliteInstrumentation.cursorClose(c);
            }
        }
		return retList;
	}

    /**
     * Turns each result row into a map keyed by the dotted field name. It decrypts columns flagged
     * in _encrypt and expands prefixed JSON strings. When decryption fails and req is non-empty,
     * it then marks the request expired.
     */
    private void querySqlToList(List<Map<String, Object>> dataList,String sql,int memberId,String req, String apiKey, String apiNamespace){
        Logger.d(getClass(), sql);
        boolean decryptFailed = false;
        Cursor valuecursor = db.rawQuery(sql, null);

        if (valuecursor != null) {
            try {
                String[] fields = valuecursor.getColumnNames();

                while (valuecursor.moveToNext()) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    String encryptStr = null;
                    // The mask string is indexed by cursor column position, so its characters must
                    // line up with the column order of the query result.
                    int _encrypt_index = valuecursor.getColumnIndex("_encrypt");
                    if (_encrypt_index > -1) {
                        int _encrypt = valuecursor.getInt(_encrypt_index);
                        encryptStr = DbUtil.getEncryptBinaryStr(fields.length, _encrypt);
                    }
                    for (int i = 0; i < fields.length; i++) {
                        String key = fields[i];
                        if ("_encrypt".equals(key)){
                            continue;
                        }
                        Object obj = null;
                        String tmpVal = null, rawVal = null;
                        if (encryptStr != null && '1' == encryptStr.charAt(i)) {
                            rawVal = valuecursor.getString(valuecursor
                                    .getColumnIndex(key));
                            if (rawVal != null) {
                                // The stored text is Base64-decoded and decrypted with the member
                                // id. A null result, or one equal to the stored text, counts as a
                                // failed decryption.
                                tmpVal = DbUtil.toDecrypt(Base64.decode(rawVal), String.valueOf(memberId));
                                obj = tmpVal;

                                if (obj == null || tmpVal.equals(rawVal)) {
                                    decryptFailed = true;
                                    Logger.d(getClass(), "解密失败");
                                }
                            }
                        } else {
                            tmpVal = valuecursor.getString(valuecursor.getColumnIndex(key));
                            obj = tmpVal;
                        }

                        // 带前缀标记的数据转换为List或者Map
                        if (obj != null && tmpVal.startsWith("\u00a9\u00a9\u00a9")) {
                            obj = JsonUtils.json2list(tmpVal.substring("\u00a9\u00a9\u00a9".length()));
                        }else if (obj != null && tmpVal.startsWith("\u2122\u2122\u2122\u2122")) {
                            obj = JsonUtils.json2map(tmpVal.substring("\u2122\u2122\u2122\u2122".length()));
                        }
                        // "__" in column names becomes "." again, so column a__b is returned under
                        // the key a.b.
                        data.put(formDbField(key), obj);
                    }
                    dataList.add(data);
                }
            } catch (Exception e) {
                // An exception stops reading, but rows already added stay in the list.
                Logger.w(getClass(), "catch Exception : " + e.getMessage());
            } finally{
                if (valuecursor != null){
                    PlutoSqliteInstrumentation.cursorClose(valuecursor);
                }
            }
        }

        //解密失败，但未过期, 使其过期
        if (decryptFailed && !TextUtils.isEmpty(req)) {
            updateMstrExpire(req, 0, apiKey, apiNamespace);
            Logger.d(getClass(), "解密失败，设置缓存过期时间");
        }
    }
	
	/**
	 * 取到请求全局变量
	 * @param req 请求
	 * @param lastSeq lastSeq
	 * @param page 页
	 * @param memberId 成员id
	 * @return 成功返回Map
	 */
	@Override
	public Map<String, Object> globalVarForListRequest(String req, String lastSeq, int page, int memberId, String apiKey, String apiNamespace) {
		// The global value is read from the row with empty last_seq and page 0, whatever lastSeq
		// and page are passed. An empty result returns null.
		String value = listCacheField("global", req, "", 0, memberId, apiKey, apiNamespace);					   

		if (!StringUtils.isEmpty(value)) {
			Json2Std tmp = new Json2Std(value);
			return tmp.getResultMap();
		}
		
		return  null;
	}
	
	/**
	 * 判断列表请求是否过期
	 * 
	 * @param req
	 * @param lastSeq
	 * @param page
	 * @param memberId
	 * @return 过期返回true
	 */
	@Override
	public boolean listRequestExpired(String req, String lastSeq, int page, int memberId, String apiKey, String apiNamespace) {
		// A missing row or an unparsable value counts as expired.
		String value = listCacheField("expire", req, lastSeq, page, memberId, apiKey, apiNamespace);
		if (StringUtils.isEmpty(value)) return true;
		try {
			return isDateExpire(java.lang.Long.valueOf(value));
		} catch (Exception e) {
			return true;
		}
	}
	
	 /**
	  * An expire equal to the current second already counts as expired.
	  */
	 public boolean isDateExpire(long expire){
	    	return expire <= System.currentTimeMillis() / 1000;
	    }

	/**
	 * 获取列表缓存字段
	 * @param field 字段
	 * @param req 请求
	 * @param lastSeq lastSeq
	 * @param page 页
	 * @param memberId 成员Id
	 * @return 返回结果。
	 */
	@Override
	public String listCacheField(String field, String req, String lastSeq,
			int page, int memberId, String apiKey, String apiNamespace) {
		// field is used directly as the selected column name. With no matching row, "" is
		// returned.
		String ret = "";
		Cursor c = null;
		try {
			String sql = String
					.format(Locale.getDefault(),
							"select %1$s from cp_list_request_mstr where request=? and last_seq=? and page=%2$d and _member_id=%3$d and api_name=? and api_ns=?",
							field, page, memberId);
			Logger.d(getClass(), sql);
			c = db.rawQuery(sql, toArgs(req, lastSeq, apiKey, apiNamespace));
			if (c != null) {
				if (c.moveToFirst()) {
					ret = c.getString(c.getColumnIndex(field));
				}
				PlutoSqliteInstrumentation.cursorClose(c);
			}
		} catch (Exception err) {
            Logger.w(getClass(), "" + err.getMessage());
		} finally {
			if (c != null) {
				PlutoSqliteInstrumentation.cursorClose(c);
			}
		}

		return ret;
	}

	/**
	 * 通过apiNamespace和apiKey获取key_field
	 * 
	 * @param apiNamespace
	 * @param apiKey
	 * @return
	 */
	private String getKeyField(String apiNamespace, String apiKey) {
		// Returns the first row's key_field, or "" when there is no entry.
		String sql = "select key_field from cp_req_dict where api_ns=? and api_name=?";
		Cursor c = db.rawQuery(sql, toArgs(apiNamespace, apiKey));

		if (c != null) {
			while (c.moveToNext()) {
				String keyField = c.getString(0);
				PlutoSqliteInstrumentation.cursorClose(c);
				return keyField;
			}
			PlutoSqliteInstrumentation.cursorClose(c);
		}
		return "";
	}

    /**
     * Returns the stored CREATE INDEX text for this index and table, or "" when it does not exist.
     */
    private String getIndexSql( ExtendSQLiteDb db, String indexName, String tableName){
        String sql = "";
        Cursor cursorIndex = db.rawQuery("SELECT sql FROM sqlite_master WHERE type = 'index' and name = ? and tbl_name = ?",
                new String[]{indexName, tableName});
        if (cursorIndex != null){
            try {
               if (cursorIndex.moveToFirst()){
                   sql = cursorIndex.getString(0);
               }
            }finally {
                if (null != cursorIndex){
                    PlutoSqliteInstrumentation.cursorClose(cursorIndex);
                }
            }
        }
        return  sql;
    }

	/**
	 * Deletes view rows of this entity that no detail row links to through a master row of the
	 * same entity, namespace and api name.
	 */
	private void deleteUnUsedListCache(String tableName, int _entity_id,
			String apiNamespace, String apiKey) {
		if (!existTable(tableName)) {
			return;
		}
		// 删除明细表中不存在的数据
		String sql = String
				.format(Locale.getDefault(),
						"delete from %1$s where _entity_id=%2$d and _cache_seq not in (select cache_seq from cp_list_requestd_det,cp_list_request_mstr where entity_id=%3$d and request_seq=cp_list_request_mstr.req and "
								+ "api_ns"
								+ "=? and "
								+ "api_name" + "=?)", tableName,
						_entity_id, _entity_id);
		db.execSQL(sql, toArgs(apiNamespace, apiKey));		
	}

    /**
     * 代价比较大，小心使用
     * @param _entity_id
     * @param apiNamespace
     * @param apiKey
     * @param viewUrl
     */
	@Override
	public void deleteListCache(int _entity_id, String apiNamespace,
								String apiKey, String viewUrl, boolean isClearTable) {
		// Deletes detail links first, then master rows, then the entity's view rows. The order
		// matters because the first subquery needs the master rows that are still present.
		try {
            // 删除明细
            String strDeleteSQL = String.format(Locale.getDefault(),
                    "delete from cp_list_requestd_det where request_seq in (select req from cp_list_request_mstr where entity_id=%1$d and api_ns=? and api_name=?)",
                    _entity_id);
            db.execSQL(strDeleteSQL, toArgs(apiNamespace, apiKey));

			strDeleteSQL = String
					.format(Locale.getDefault(),
							"delete from cp_list_request_mstr where entity_id=%1$d and api_ns=? and api_name=?",
							_entity_id);
			db.execSQL(strDeleteSQL, toArgs(apiNamespace, apiKey));

            if (existTable(viewUrl)) {
                // 删除表内数据
                strDeleteSQL = String.format(Locale.getDefault(),
                        "delete from %1$s where _entity_id=%2$d ", viewUrl,
                        _entity_id);
                db.execSQL(strDeleteSQL);

                // The table is dropped only when no rows remain, so rows of other entities keep it
                // alive.
                if(isClearTable) {
					String checkSQL = String.format(Locale.getDefault(), "select count(*) from %1$s ", viewUrl);
					Cursor c = db.rawQuery(checkSQL, null);
					if (c != null) {
						c.moveToFirst();
						int size = c.getInt(0);
						if (size == 0) {
							strDeleteSQL = String.format(Locale.getDefault(), "drop table if exists %1$s ", viewUrl);
							db.execSQL(strDeleteSQL);
						}
						PlutoSqliteInstrumentation.cursorClose(c);
					}
				}
            }
        } catch (Exception err) {
            Logger.w(getClass(), "" + err.getMessage());
        }
    }

	/* pageSize 为 0 时查询所有 */
	@Override
	public List<Map<String, Object>> searchListCache(String viewUrl, int page,
			int pageSize, String keyword, boolean isGlobal, int memberId) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			// The keyword is a raw SQL condition; an empty one becomes " 1=1 " so the WHERE clause
			// stays valid.
			if (StringUtils.isEmpty(keyword)) {
				keyword = " 1=1 ";
			}
			String determineMemberID = "";
			// When global, rows of this member or member 0 match; otherwise rows of all members
			// are searched.
			if (isGlobal) {
				determineMemberID = String.format(Locale.getDefault(), " _member_id in (%1$d,0) and ", memberId);
			}
			
			if (!existTable(viewUrl)) {
				return list;
			}
			
			// Pages are zero-based: page 2 with size 10 gives offset 20. A pageSize of 0 switches
			// to the query without a limit.
			String sql = String.format(Locale.getDefault(),
					"select * from %1$s where %2$s %3$s limit %4$d offset %5$d ", viewUrl, determineMemberID, keyword,
					pageSize, (page) * pageSize);
			if (pageSize == 0) {
				sql = String.format(Locale.getDefault(),
						"select * from %1$s where %2$s %3$s", viewUrl, determineMemberID, keyword);
			}
			
			querySqlToList(list, sql, memberId, "", "", "");
		} catch (Exception e) {
			Logger.w(getClass(), "" + e.getMessage());
		}
		return list;
	}

	/**
	 * Returns the first column of the first matching row, or "" when the table is missing, nothing
	 * matches or an error occurs. The field name is converted to its "__" column form.
	 */
	@Override
	public String listCacheField(String viewUrl, String field, String keyword,
			boolean isGlobal, int memberId) {
		String ret = "";
		try {
			if (StringUtils.isEmpty(keyword)) {
				keyword = " 1=1 ";
			}
			String determineMemberID = "";
			if (isGlobal) {
				determineMemberID = String
						.format(Locale.getDefault(),
								" _member_id in (%1$d,0) and ", memberId);
			}
			
			if (!existTable(viewUrl)) {
				return "";
			}
			
			String sql = String.format(Locale.getDefault(),
					"select %1$s from %2$s where %3$s %4$s ", toDbField(field), viewUrl, determineMemberID,
					keyword);
			Cursor c = db.rawQuery(sql, null);
			if (c != null) {
				if (c.moveToNext()) {
					ret = c.getString(0);
				}
				PlutoSqliteInstrumentation.cursorClose(c);
			}
		} catch (Exception e) {
			Logger.w(getClass(), "" + e.getMessage());
		}
		return ret;
	}

	/**
	 * Counts cp_detail_cache rows for the request and member. apiKey and apiNamespace are not part
	 * of the query.
	 */
	@Override
	public boolean existDetailRequest(String req, String apiKey,
			String apiNamespace, int memberId) {
		boolean ret = false;
		Cursor c = null;
		try {
			String sql = "select count(*) from cp_detail_cache where request=? and member_id='"
					+ memberId + "'";
			c = db.rawQuery(sql, toArgs(req));
			if (c != null) {
				if (c.moveToFirst()) {
					ret = c.getInt(0) > 0;
				}
				PlutoSqliteInstrumentation.cursorClose(c);
			}
		} catch (Exception err) {
            Logger.w(getClass(), "" + err.getMessage());
		}

		return ret;
	}

	/**
	 * A non-null req selects by request; otherwise the row is found by namespace, api name and
	 * key. Both forms are limited to the member.
	 */
	@Override
	public String detailCacheField(String field, String req, String apiNamespace, String apiKey, String key, int memberId) {
		String ret = "";
		try {
			String sql;
			String[] args;
			if (req != null) {
				sql = "select " + field
						+ " from cp_detail_cache where request=?"
						+ " and member_id='" + memberId + "'";
				args = toArgs(req);
			} else {
				sql = "select " + field + " from cp_detail_cache where "
						+ "api_ns=? and api_name=? and key=? and member_id='"
						+ memberId + "'";
				args = toArgs(apiNamespace, apiKey, key);
			}
			Cursor c = db.rawQuery(sql, args);
			if (c != null) {
				if (c.moveToFirst()) {
					ret = c.getString(c.getColumnIndex(field));
				}
				PlutoSqliteInstrumentation.cursorClose(c);
			}
		} catch (Exception err) {
            Logger.w(getClass(), "" + err.getMessage());
        }

		return ret;
	}	
	
    /**
     * The field lookup returns "" for a missing row, and Long.valueOf("") throws, so a missing row
     * also counts as expired.
     */
    @Override
    public boolean detailRequestExpired(String req, String apiNamespace, String apiKey, String key, int memberId) {
        String val = detailCacheField("expire", req, apiNamespace, apiKey, key, memberId);
        if (val == null)
            return true;
        try {
            return isDateExpire(java.lang.Long.valueOf(val));
        } catch (Exception e) {
            return true;
        }
    }

	/**
	 * Deletes the entity's detail rows for every member.
	 */
	@Override
	public void deleteDetailCache(int _entity_id, String apiNamespace, String apiKey) {
	    try {
            String sql = String.format(Locale.getDefault(), "delete from cp_detail_cache where " +
                    "entity_id=%1$d and api_ns=? and api_name=?",_entity_id);
            db.execSQL(sql, toArgs(apiNamespace, apiKey));
        } catch (Exception e) {
            Logger.w(getClass(), "" + e.getMessage());
        }
	}

	@Override
	public List<String> detailCacheFieldList(String field, String apiNamespace,
											 String apiKey, List<String> keyList, int memberId) {
		List<String> ret = new ArrayList<String>();
		if (keyList != null && !keyList.isEmpty()) {
		// Arrays.toString gives "[a, b]", and the brackets are removed, so keys go into IN (...)
		// as written. String keys must therefore carry their own quotes, for example 'x', 'y'.
		// Results follow database order, not keyList order.
		String s = Arrays.toString(keyList.toArray());
    	if (s.length() > 2) {
    		s = s.substring(1, s.length() - 1);
    		try {
    			String sql = "select " + field
    					+ " from cp_detail_cache where " + "api_ns=? and api_name=? and "
    					+ "key in (" + s + ") and member_id='" + memberId + "'";
    			Cursor c = db.rawQuery(sql, toArgs(apiNamespace, apiKey));
    			if (c != null) {
    				while (c.moveToNext()) {
    					ret.add(c.getString(0));
    				}
    				PlutoSqliteInstrumentation.cursorClose(c);
    			}
    		} catch (Exception err) {
                Logger.w(getClass(), "detailCacheFieldList:" + err.getMessage());
    		}
    		}
		}
		
		return ret;
	}
	
	/**
	 * Dots become "__" because column names here cannot carry dotted paths; formDbField reverses
	 * this mapping.
	 */
	private String toDbField(String field){
		return field.replace(".", "__");
	}
	
	private String formDbField(String dbField){
		return dbField.replace("__", ".");
	}
}
