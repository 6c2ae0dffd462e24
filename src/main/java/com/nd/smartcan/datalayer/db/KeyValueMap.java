/*
 * Stores string values in the keymap table under an entity id, plugin and key, using DbManager's
 * shared database on each call. Each instance fixes its entity id in a where-clause fragment;
 * defaultInstance lazily creates one shared instance with id 0. Every operation catches any
 * exception and logs it. Callers then get false, an empty string or nothing instead of an error.
 */
package com.nd.smartcan.datalayer.db;

import android.database.Cursor;

import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;
import com.nd.smartcan.commons.util.database.ISQLiteDb;
import com.nd.smartcan.commons.util.logger.Logger;

public class KeyValueMap {
	private static volatile KeyValueMap mDefaultInstance = null;
	private int mEntityId;
	private String mEntityWc;
	private final String TABLE = "keymap";

	public KeyValueMap(int entityId) {
		this.mEntityId = entityId;
		// The int id is concatenated into the clause directly, while plugin and key are bound as ?
		// parameters in each query.
		mEntityWc = " entity_id=" + entityId;
	}

	public static KeyValueMap defaultInstance() {
		if (mDefaultInstance == null) {
			synchronized (KeyValueMap.class) {
				if (mDefaultInstance == null) {
					mDefaultInstance = new KeyValueMap(0);
				}
			}
		}
		return mDefaultInstance;
	}

	private ISQLiteDb getDb() {
		return DbManager.instance().getDb();
	}

	/**
	 * 判断某一个key是否存在
	 * 
	 * @param plugin
	 *            插件名
	 * @param key
	 *            key名
	 * @return 是否存在
	 */
	public boolean exist(String key, String plugin) {
		// Returns false only when the count reads 0 or an exception is thrown. A null cursor, or
		// one with no row, counts as existing.
		try {
			Cursor cursor = getDb().rawQuery(
					"SELECT COUNT(*) FROM " + TABLE + " where " + mEntityWc + " and plugin=? and key=?",
					new String[] { plugin, key });
			if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) == 0) {
				PlutoSqliteInstrumentation.cursorClose(cursor);
				return false;
			} else {
				if (cursor != null) {
					PlutoSqliteInstrumentation.cursorClose(cursor);
				}
				return true;
			}

		} catch (Exception e) {
			Logger.w(getClass(), e.getMessage());
		}
		return false;
	}

	/**
	 * 根据key 得到对应的value
	 * 
	 * @param plugin
	 *            插件名
	 * @param key
	 *            key名
	 * @return 返回该key的value
	 */
	public String get(String key, String plugin) {
		try {
			Cursor cursor = getDb().rawQuery(
					"SELECT value FROM " + TABLE + " where " + mEntityWc + " and plugin=? and key=?",
					new String[] { plugin, key });
			// A missing row returns an empty string, the same as a stored empty value; exist tells
			// the two apart.
			if (cursor != null && cursor.moveToFirst()) {
				String ret = cursor.getString(0);
				PlutoSqliteInstrumentation.cursorClose(cursor);
				return ret;
			} else {
				if (cursor != null) {
					PlutoSqliteInstrumentation.cursorClose(cursor);
				}
				return "";
			}

		} catch (Exception e) {
			Logger.w(getClass(), e.getMessage());
		}
		return "";
	}

	/**
	 * 设置key 的value 如果该key 不存在则执行insert操作，否则执行更新操作
	 * 
	 * @param plugin
	 *            插件名
	 * @param key
	 *            key名
	 * @param value
	 *            value
	 */
	public void set(String key, String plugin, String value) {
		try {
			// The entity id is bound from mEntityId, matching the entity_id filter used by the
			// reads and deletes.
			getDb().execSQL(" replace into " + TABLE + " (entity_id, plugin, key, value) values (?,?,?,?) ",
					new Object[] { mEntityId, plugin, key, value });
		} catch (Exception e) {
			Logger.w(getClass(), e.getMessage());
		}
	}

	/**
	 * 删除一项key-value键值对
	 * 
	 * @param plugin
	 *            插件名
	 * @param key
	 *            key名
	 */
	public void del(String key, String plugin) {
		try {
			// Deleting an absent key only affects no rows and raises nothing.
			String sql = "delete from " + TABLE + " where " + mEntityWc + " and plugin=? and key=?";
			getDb().execSQL(sql, new Object[] { plugin, key });
		} catch (Exception e) {
			Logger.w(getClass(), e.getMessage());
		}
	}
}
