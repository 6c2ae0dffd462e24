/*
 * A ContextWrapper that keeps database files in the app's external files subfolder "database"
 * instead of the default location. A missing file is seeded by copying the asset of the same name.
 * Both openOrCreateDatabase overloads resolve the file through getDatabasePath. They fall back to
 * the wrapped context when it returns null, which happens when no SD card is reported.
 */
package com.nd.smartcan.datalayer.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.manager.SdkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 重写getDatabasePath，将数据库安置到SD卡上
 *
 */
public class DatabaseContext extends ContextWrapper{

	public DatabaseContext(Context base) {
		super(base);
	}

	@Override
	public File getDatabasePath(String name) {
		boolean sdExist = Tools.isSDCardExist();
		Logger.d("DatabaseContext", "SDCARD DatabaseContext getDatabasePath sdExist=" + sdExist);

		// 如果SDCard不存在或者无法使用，则返回null
		if (!sdExist) {
			Logger.e("SD卡管理：", "SD卡不存在，请加载SD卡");
			return null;
		}

		String sdcardPath = getExternalFilesDir("database").getAbsolutePath();
		Logger.d("DatabaseContext ", "dbDir = " + sdcardPath);
		// The file path is the subfolder path plus the name, e.g. name "a.db" gives "<dir>/a.db".
		String dbfile = sdcardPath + "/" + name;
		File dbDir = new File(sdcardPath);
		if (!dbDir.exists()) {
			dbDir.mkdirs();
		}
		File dbFile = new File(dbfile);

		// Only a missing file is seeded, so an existing database is never overwritten. If the
		// asset cannot be opened or copied, the IOException is only logged and the File is still
		// returned, to be created by the open call.
		if (!dbFile.exists()) {
			try {

				InputStream is = SdkManager.sharedManager().getApp().getAssets().open(name);
				FileOutputStream fos = new FileOutputStream(dbFile);
				// The asset is copied in 8192-byte chunks until read returns no more bytes.
				byte[] buffer = new byte[8192];
				int count = 0;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			} catch (IOException e) {
				Logger.w(getClass(), "" + e.getMessage());
			}
		}

		return dbFile;
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
		File dbFile = getDatabasePath(name);
		if (dbFile == null) {
			return super.openOrCreateDatabase(name, mode, factory);
		}
		// The mode and factory arguments are not passed on; this path opens with a null cursor
		// factory.
		return SQLiteDatabase.openOrCreateDatabase(dbFile, null);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
		File dbFile = getDatabasePath(name);
		if (dbFile == null) {
			return super.openOrCreateDatabase(name, mode, factory, errorHandler);
		}
		// The error handler argument is used only on the fallback path above.
		return SQLiteDatabase.openOrCreateDatabase(dbFile, null);
	}
}
