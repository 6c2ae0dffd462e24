/*
 * Feeds table dictionary JSON into a DbDict bound to one database and reads table versions back
 * from it. shareInstance lazily builds one shared object over DbManager's default database.
 * newInstance builds an unshared one for any other ISQLiteDb. updateDB reads a whole stream as
 * UTF-8 text and passes it to updateTable, or logs an error when reading fails.
 */
package com.nd.smartcan.datalayer.db;

import com.nd.smartcan.commons.util.database.DbDict;
import com.nd.smartcan.commons.util.database.ISQLiteDb;
import com.nd.smartcan.commons.util.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DbConfManager {
	private static final int READ_BUFFER = 1024;
	private static volatile DbConfManager manager;

	private DbDict mDict;

	private DbConfManager(ISQLiteDb db) {
		mDict = DbDict.getInstance(db);
	}

	public static DbConfManager shareInstance() {
		// Double-checked locking: the volatile field plus the second check inside the lock let
		// only one instance be built when threads race.
		if (manager == null) {
			synchronized (DbConfManager.class) {
				if (manager == null) {
					manager = new DbConfManager(DbManager.instance().getDb());
				}
			}
		}
		return manager;
	}

	public static DbConfManager newInstance(ISQLiteDb db) {
		return new DbConfManager(db);
	}

	/**
	 * Returns null on an IOException; the stream is closed only after a complete read.
	 */
	private String readFile(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[READ_BUFFER];
		int len = 0;
		try {
			while ((len = is.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, len);
			}
			is.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			Logger.w(getClass(), "" + e.getMessage());
		}
		return null;
	}

	public void updateTable(String dicJsonString) {
		mDict.updateTableDict(dicJsonString);
	}

	public void updateDB(InputStream is) {
		// A null stream throws at once instead of reaching readFile.
		if (is == null) {
			throw new NullPointerException();
		}

		String movieTableDic = readFile(is);

		if (movieTableDic != null) {
			updateTable(movieTableDic);
		} else {
			Logger.e(getClass(), "movie table init failed!!!");
		}

	}

	public int getVersion(String tableName) {
		return mDict.getVersion(tableName);
	}

}
