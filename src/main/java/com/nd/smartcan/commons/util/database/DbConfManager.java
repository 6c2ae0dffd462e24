/*
 * Reads a JSON description of database tables from a stream and passes it to the shared DbDict,
 * which creates or migrates the tables and indexes and records their versions. updateDB rejects a
 * null stream at once. It then does the read and the update in a task submitted to
 * MafThreadManager, so it returns before the schema change is applied. Until that task ends,
 * getVersion can still report the old version. The DbDict is fetched once in the constructor, so
 * every call on one manager uses that same dictionary object.
 */
package com.nd.smartcan.commons.util.database;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.thread.MafThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 数据库控制管理
 *
 */
public class DbConfManager {

	private static final int READ_BUFFER = 1024;
	private DbDict mDict;

	private DbConfManager(ISQLiteDb db) {
		mDict = DbDict.getInstance(db);
	}
	
	/**
	 * 
	 * 构造一个实例
	 * 
	 * @param db 数据库实例
	 * @return 新的实例对象
	 */
	public static DbConfManager newInstance(ISQLiteDb db) {
		return new DbConfManager(db);
	}

	
	/**
	 * Copies the whole stream into memory in 1024-byte chunks and decodes it as UTF-8. On an
	 * IOException it logs and returns null, which updateDB treats as a failed load and skips the
	 * table update.
	 */
	private String readFile(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[READ_BUFFER];
		int len = 0;
		
		try {
			while ((len = in.read(buffer, 0, READ_BUFFER)) != -1) {
				out.write(buffer, 0, len);
			}
			
			ByteArrayOutputStream temp = out;
			InputStream temp1 = in;
			out = null;
			in = null;
			temp1.close();//流关闭方法,其实是断开了与文件之间的连接,同时也将字符流所占的缓冲区所关闭
			
			return new String(temp.toByteArray(), "UTF-8");
			
		} catch (IOException e) {
			Logger.w(this.getClass(), "" + e.getMessage());
			return null;
		}
	}
	
	private void updateTable(String jsonDbConfig) {
		mDict.updateTableDict(jsonDbConfig);
	}
	
	/**
	 * 
	 * 更新数据库
	 * 
	 * @param in 数据库配置信息的输入流
	 */
	public void updateDB(final InputStream in) {
		
		if (in == null) {
			throw new NullPointerException();
		}
		
		// The read and the update run off the calling thread, so the caller gets no result and no
		// error from them.
		MafThreadManager.instance().submit(new Runnable() {
			public void run() {
				
				String jsonDbConfig = readFile(in);
				if (jsonDbConfig != null) {
					
					updateTable(jsonDbConfig);//更新表
				} else {
					Logger.e(this.getClass(), "movie table init failed!!!");
					return;
				}
			}
		});
		
	}
	
	/**
	 * 得到表的版本号
	 * @param tableName 表名
	 * @return 表的版本号
	 */
	public int getVersion(String tableName) {
		return mDict.getVersion(tableName);
	}
}
