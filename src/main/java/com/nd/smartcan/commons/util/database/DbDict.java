/*
 * Keeps a schema registry inside the database. table_dict stores each managed table's column list
 * as JSON together with a version, and index_dict stores each index's table, columns and version.
 * updateTableDict takes a JSON array of table descriptions. For each one, updateTable creates the
 * table or adds columns only when the table is unregistered or its stored version is lower, and it
 * records the new data only if that succeeds. A changed primary key is applied by rebuilding the
 * table through a temporary copy. The indexes listed with a table are then dropped and recreated
 * under the same version rule. One instance is shared process-wide and is replaced when a
 * different database is passed in.
 */
package com.nd.smartcan.commons.util.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 创建数据库的管理类
 * 
 * 
 * 
 */
public final class DbDict {

	/**
	 * Shared instance; it is assigned only inside the synchronized block of getInstance.
	 */
	private static volatile DbDict mInstance = null;
	private ISQLiteDb mDb;
	private DbDict() {
		chkTable();
	}

	/**
	 * Makes sure both registry tables exist before any other method on this instance reads or
	 * writes them.
	 */
	private DbDict(ISQLiteDb db) {
		mDb = db;
		chkTable();
	}
	/**
	 * 创建数据库的唯一实例
	 * @param db 数据库实例
	 * @return	返回唯一的实例
	 */
	public static DbDict getInstance(ISQLiteDb db) {
		// The first call creates the instance, even with a null db. A later non-null db that is
		// not equal to the current one replaces it, while a null db returns the existing instance.
		// Example: getInstance(a) then getInstance(b) yields a new DbDict on b, and holders of the
		// old object keep working on a.
		synchronized (DbDict.class) {
			if (mInstance == null) {
				mInstance = new DbDict(db);
			} else {
				if (db != null && !db.equals(mInstance.getDb())) {
					mInstance = new DbDict(db);
				}
			}
			return mInstance;
		}
	}

	/**
	 * 得到与实例相关联的数据库对象
	 * @return 返回数据库对象
	 */
	private ISQLiteDb getDb() {
		return mDb;
	}

	/**
	 * The CREATE statements also use IF NOT EXISTS, so running them against tables that already
	 * exist changes nothing.
	 */
	private void chkTable() {

		if (!existTable("table_dict")) {
			createTableDict();

		}
		if (!existTable("index_dict")) {
			createIndexDict();
		}

	}

	/**
	 * 创建表结构的表
	 */

	private void createTableDict() {

		try {

			// One row per managed table: data holds the columns array as given in the config, and
			// version holds the last version applied.
			StringBuffer sql = new StringBuffer()
					.append("CREATE TABLE IF NOT EXISTS table_dict (")
					.append("tableName varchar not null default ''," + "")
					.append("data text not null default ''," + "")
					.append("version int not null default 0,")
					.append("primary key(tableName));");

			getDb().execSQL(sql.toString());

		} catch (Exception e) {
			Logger.w(this.getClass(), e.getMessage());
		}
	}
	/**
	 * 创建索引的表
	 */
	private void createIndexDict() {

		try {

			// One row per index, keyed by index name, with its table and comma-separated column
			// list.
			StringBuffer sql = new StringBuffer()
					.append("CREATE TABLE IF NOT EXISTS index_dict (")
					.append("indexName varchar not null default '',")
					.append("tableName varchar not null default '',")
					.append("columns varchar not null default '',")
					.append("version int not null default 0,")
					.append("primary key(indexName));");

			getDb().execSQL(sql.toString());

		} catch (Exception e) {
			Logger.w(this.getClass(), e.getMessage());
		}

	}

	/**
	 * 
	 * 得到表dict的内容
	 * 
	 * @param tableName 表的名字
	 * @return 表的内容
	 */

	private List<List<Object>> dictForTable(String tableName) {

		// Returns the stored column definitions as parsed lists like [name, type, default]. An
		// unknown table, or a query or parse error, gives an empty list, so alterTable then sees
		// every configured column as new.
		List<List<Object>> dict = new ArrayList<List<Object>>();

		StringBuffer sql = new StringBuffer()
				.append("select data from table_dict where tableName=?");

		Cursor c = null;
		try {
			c = getDb().rawQuery(sql.toString(), new String[] { tableName });

			if (c != null && c.moveToFirst()) {

				Json2Std json = new Json2Std(c.getString(0));

				for (int i = 0; i < json.getResultArray().size(); i++) {
					dict.add((List<Object>) json.getResultArray().get(i));
				}
			}

		} catch (Exception e) {
			Logger.w(this.getClass(), e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return dict;
	}

	
	/**
	 * 更新表的字典 , 层次为 1 , 普通
	 * 
	 * @param jsonDbConfig json格式的表数据
	 */
	public void updateTableDict(String jsonDbConfig) {
		
		try {
			
			if (StringUtils.isEmpty(jsonDbConfig)) {
				return;
			}
			
			// The root must be a JSON array. A parse error is printed and nothing is updated. An
			// error on element i stops the loop, and tables before it stay updated.
			JSONArray jsonRoot = new JSONArray(jsonDbConfig);
		
			for (int i=0; i<jsonRoot.length(); i++) {
				
				updateTable(jsonRoot.get(i).toString());//更新表结构，包括列和索引
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	private void updateTable(String jsonFile) {

		try {

			// columns is read twice. It is read once as parsed lists that drive the schema change,
			// and once as a string that is stored in table_dict.data for dictForTable to parse
			// back later.
			Json2Std json = new Json2Std(jsonFile);

			Json2Std json2 = new Json2Std(jsonFile);

			String tableName = MapHelper.getStringValueByKey(json
					.getResultMap(), "table_name", null);

			String version = MapHelper.getStringValueByKey(json
					.getResultMap(), "version", null);

			List<Object> index = MapHelper.getListByKey(json.getResultMap(),
					"columns");

			String data = MapHelper.getStringValueByKey(json2
					.getResultMap(), "columns", null);

			List<List<Object>> tableList = new ArrayList<List<Object>>();

			for (int i = 0; i < index.size(); i++) {
				tableList.add((List<Object>) index.get(i));
			}
			
			StringBuffer sql = new StringBuffer();

			sql.append("select version from table_dict where tableName=?");

			Cursor c = null;
			
			try {
				c = getDb().rawQuery(sql.toString(), new String[] { tableName });

				// No registry row yet: the table is created, or extended if it already exists, and
				// a row is inserted only on success, so a failed create is tried again on the next
				// update.
				if (c != null && c.getCount() == 0) {//表版本库不存在

					if (modifyTableSchema(tableName, tableList)) {

						sql.setLength(0);
						sql.append("insert into table_dict(tableName,data,version) values(?,?,?)");

						Object args[] = new Object[] { tableName, data, version };

						getDb().execSQL(sql.toString(), args);
					}
				} else {
					// A registered table changes only when its stored version is lower. For
					// example, stored 2 with config "3" runs modifyTableSchema, while stored 3
					// with "3" skips it. A missing or non-numeric version throws here and is
					// logged without any change.
					if (c != null && c.moveToFirst()
							&& c.getInt(0) < Integer.valueOf(version)) {
						if (modifyTableSchema(tableName, tableList)) {
							sql.setLength(0);
							sql
									.append("update table_dict set data=?,version=? where tableName=?");

							Object args[] = new Object[] { data, version,
									tableName };
							getDb().execSQL(sql.toString(), args);
						}
					}
				}

			} catch (Exception e) {
				Logger.w(this.getClass(), e.getMessage());
			} finally {
				if (c != null) {
					c.close();
				}
			}

			// Indexes are processed after the table step whatever its outcome; each map carries
			// name, version and columns.
			List<Object> index_table = MapHelper.getListByKey(json
					.getResultMap(), "index");
			
			for (int i = 0; i < index_table.size(); i++) {
				Map<String, Object> map = (Map<String, Object>) index_table
						.get(i);
				updateIndexDict(map, tableName);
			}

		} catch (Exception e) {
			Logger.w(this.getClass(), e.getMessage());
		}

	}

	/**
	 * The choice depends on sqlite_master, not on table_dict, so a table that exists without a
	 * registry row is altered rather than created.
	 */
	private boolean modifyTableSchema(String tableName, List<List<Object>> data) {
		if (!existTable(tableName)) {
			return createTable(tableName, data);
		} else {
			return alterTable(tableName, data);
		}
	}

	/**
	 * Column lists become SQL: [name, type, default] gives "name type not null default value", and
	 * an empty default becomes ''. A type of AUTOINCREMENT in any letter case makes "name integer
	 * PRIMARY KEY". An entry starting with "primary key" adds primary key(...) from its second
	 * item. Example: [["id","int","0"],["primary key","id"]] gives CREATE TABLE t (id int not null
	 * default 0, primary key(id));. An empty list creates nothing and returns true, and an
	 * SQLException returns false.
	 */
	private boolean createTable(String tableName, List<List<Object>> data) {

		if (data.size() == 0) {
			return true;
		}

		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE " + tableName + " (");
		for (int i = 0; i < data.size(); i++) {

			if (data.get(i).get(0).toString().trim().equals("primary key")) {
				sql.append(" primary key(" + data.get(i).get(1).toString()
						+ ")");
			} else {

				// 自增加主键
				if (StringUtils.toUpperCase(data.get(i).get(1).toString())
						.equals("AUTOINCREMENT")) {
					sql.append(data.get(i).get(0).toString());
					sql.append(" ");
					sql.append(" integer PRIMARY KEY ");
				} else {

					sql.append(data.get(i).get(0).toString());
					sql.append(" ");
					sql.append(data.get(i).get(1).toString());
					sql.append(" not null default ");
					String defaultValue = data.get(i).get(2).toString();

					if (defaultValue.length() == 0) {
						defaultValue = "''";
					}

					sql.append(defaultValue);
				}

				if (i != data.size() - 1) {
					sql.append(",");
				}
			}

		}
		sql.append(");");

		try {
			getDb().execSQL(sql.toString());
			return true;
		} catch (SQLException e) {
			Logger.w(this.getClass(), e.getMessage());
			return false;
		}
	}

	/**
	 * Matches configured entries against the stored ones by their first item. Entries that are not
	 * stored are added, and stored entries with a different second item count as changed. Only a
	 * new or changed "primary key" entry triggers a full rebuild, so a changed type on an ordinary
	 * column is not applied. Columns dropped from the config remain in the table.
	 */
	private boolean alterTable(String tableName, List<List<Object>> data) {

		List<List<Object>> list = dictForTable(tableName);
		List<List<Object>> addList = new ArrayList<List<Object>>();
		List<List<Object>> addPK = new ArrayList<List<Object>>();
		List<List<Object>> delList = new ArrayList<List<Object>>();

		int i = 0;

		for (; i < data.size(); i++) {
			boolean find = false;
			int j = 0;
			for (; j < list.size(); j++) {
				if (data.get(i).get(0).equals(list.get(j).get(0))) {
					if (!data.get(i).get(1).equals(list.get(j).get(1))) {
						addPK.add(data.get(i));
					}
					find = true;
					break;
				}
			}

			if (!find) {
				addList.add(data.get(i));
			}
		}

		for (int k = 0; k < list.size(); k++) {
			boolean find = false;
			int j = 0;
			for (; j < data.size(); j++) {
				if (list.get(k).get(0).equals(data.get(j).get(0))) {
					find = true;
					break;
				}
			}

			if (!find) {
				delList.add(list.get(k));
			}
		}

		if (addPK.size() > 0) {
			for (i = 0; i < addPK.size(); i++) {
				if (addPK.get(i).get(0).toString().trim().equals("primary key")) {

					if (!alterTablePrimaryKey(tableName, data)) {
						return false;
					}

				}
			}
		}

		// 增加列
		if (addList.size() > 0) {
			i = 0;
			for (; i < addList.size(); i++) {
				StringBuffer sql = new StringBuffer();

				if (addList.get(i).get(0).toString().trim().equals("primary key")) {
					
					try {
						if (!alterTablePrimaryKey(tableName, data)) {
							return false;
						}
					} catch (SQLException e) {
						Logger.w(this.getClass(), e.getMessage());
						return false;
					}
				} else {
					sql.append("alter table " + tableName + " add ")
							.append(addList.get(i).get(0) + " ").append(
									addList.get(i).get(1) + " ").append(
									" not null default ");
					String defaultValue = addList.get(i).get(2).toString();
					if (defaultValue.length() == 0) {
						defaultValue = "''";
					}
					sql.append(defaultValue);
					try {
						getDb().execSQL(sql.toString());
					} catch (SQLException e) {
						//表已存在列时异常
						if (e.toString().contains("duplicate column name")) {
							Logger.i(this.getClass(), e.toString());
						} else {
							Logger.w(this.getClass(), e.getMessage());
							return false;
						}
					}
				}

			}
		}

		return true;

	}

	/**
	 * Renames the table to DbDictTemp plus a random number below 999999. It then creates the new
	 * layout under the old name, copies the rows by the configured column names, and drops the
	 * temporary table. If createTable fails, the temporary table is renamed back and false is
	 * returned. The copy selects the new column names from the old table, so every configured
	 * column must already exist there.
	 */
	private boolean alterTablePrimaryKey(String tableName,
			List<List<Object>> data) {

		// Each non-key column name is appended with a leading comma, and the first comma is then
		// deleted, so entries "a" and "b" give "a,b".
		StringBuffer colums = new StringBuffer();

		for (int i = 0; i < data.size(); i++) {
			if (!data.get(i).get(0).toString().equalsIgnoreCase("primary key")) {
				colums.append(",");
				colums.append(data.get(i).get(0));
			}
		}
		colums.deleteCharAt(0);
		String tempTableName = "DbDictTemp"
				+ new java.util.Random().nextInt(999999);
		StringBuffer sql = new StringBuffer();
		sql.append("alter table " + tableName + " rename to " + tempTableName);
		getDb().execSQL(sql.toString());
		if (createTable(tableName, data)) {
			sql.setLength(0);
			sql.append("insert into " + tableName
					+ " select " + colums.toString() + " from "
					+ tempTableName);
			getDb().execSQL(sql.toString());

			sql.setLength(0);
			sql.append("drop table " + tempTableName);
			getDb().execSQL(sql.toString());
		} else {
			sql.setLength(0);
			sql.append("alter table " + tempTableName + " rename to "
					+ tableName);
			getDb().execSQL(sql.toString());
			return false;
		}

		return true;
	}

	/**
	 * Uses the same version rule as tables. An unregistered index is built and then inserted, and
	 * a registered one is rebuilt only when its stored version is lower. The registry row changes
	 * only after modifyIndex succeeds.
	 */
	private void updateIndexDict(Map<String, Object> index, String tableName) {

		String indexName = MapHelper.getStringValueByKey(index, "name", null);
		String version = MapHelper.getStringValueByKey(index, "version", null);
		String columns = MapHelper.getStringValueByKey(index, "columns", null);

		Cursor c = null;

		StringBuffer sql = new StringBuffer();

		sql.append("select version from index_dict where indexName=?");

		try {
			c = getDb().rawQuery(sql.toString(), new String[] { indexName });

			if (c != null && c.getCount() == 0) {
				if (modifyIndex(indexName, tableName, columns)) {

					sql.setLength(0);
					sql.append("insert into index_dict(indexName,tableName,columns,version) values(?,?,?,?)");

					Object args[] = new Object[] { indexName, tableName, columns, version };

					getDb().execSQL(sql.toString(), args);
				}
			} else {
				if (c != null && c.moveToFirst()
						&& c.getInt(0) < Integer.valueOf(version)) {
					if (modifyIndex(indexName, tableName, columns)) {

						sql.setLength(0);
						sql.append("update index_dict set columns=?,version=?,tableName=? where indexName=?");
						Object args[] = new Object[] { columns, version, tableName, indexName };
						getDb().execSQL(sql.toString(), args);
					}
				}
			}

		} catch (Exception e) {
			Logger.w(this.getClass(), e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}

	}

	/**
	 * The drop is attempted first, and a failure there, such as the index being absent, is only
	 * logged. Only the create decides the result.
	 */
	private boolean modifyIndex(String indexName, String tableName,
			String columns) {

		try {

			StringBuffer sql = new StringBuffer().append("drop index "
					+ indexName);
			getDb().execSQL(sql.toString());
		} catch (Exception e) {
			Logger.w(this.getClass(), e.getMessage());
		}

		try {
			StringBuffer sql = new StringBuffer().append("create index "
					+ indexName).append(" on " + tableName).append(
					" (" + columns + ")");
			getDb().execSQL(sql.toString());
		} catch (Exception e) {
			Logger.w(this.getClass(), e.getMessage());
			return false;
		}
		return true;
	}
	/**
	 * 
	 * 判断是否存在相应的表
	 * 
	 * @param tableName 表的名字
	 * @return true 该表存在,false 该表不存在
	 */
	public boolean existTable(String tableName) {
		if (mDb == null) {
			return false;
		}
		Cursor c = mDb
				.rawQuery(
						"SELECT COUNT(*) FROM sqlite_master where type='table' and name=?",
						new String[] { tableName });
		if (c != null && c.moveToFirst() && c.getInt(0) == 0) {
			c.close();
			return false;
		}
		if (c != null) {
			c.close();
		}
		return true;
	}
	/**
	 * 
	 * 判断是否存在相应的索引
	 * 
	 * @param indexName 索引名字
	 * @return true 该索引存在,false 该索引不存在
	 */
	public boolean existIndex(SQLiteDatabase db, String indexName) {
		if (mDb == null) {
			return false;
		}
		Cursor c = mDb.rawQuery("SELECT COUNT(*) FROM sqlite_master where type='index' and name=?",
				new String[] { indexName });
		if (c != null && c.moveToFirst() && c.getInt(0) == 0) {
			c.close();
			return false;
		}
		if (c != null) {
			c.close();
		}
		return true;
	}
	
	/**
	 * 
	 * 得到相应表的版本号
	 * 
	 * @param tableName
	 * 表的名字
	 * @return 表的版本号
	 */
	public int getVersion(String tableName) {

		StringBuffer sql = new StringBuffer()
		.append("select version from table_dict where tableName=?");
		
		int version = 0;
		Cursor c = null;
		try {
		    c = getDb().rawQuery(sql.toString(), new String[] { tableName });

		    if (c != null && c.moveToFirst()) {
                version = c.getInt(0);
		    }
		} catch (Exception e) {
		    Logger.w(this.getClass(), e.getMessage());
		} finally {
		    if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    Logger.w(this.getClass(), e.getMessage());
                }
		    }
		}
		
		return version;
	}
}
