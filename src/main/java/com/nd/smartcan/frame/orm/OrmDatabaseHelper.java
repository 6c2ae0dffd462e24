/*
 * An OrmLite SQLite open helper whose file name lives in a static field; getHelper sets that field
 * to a per-process default or a validated custom path before OpenHelperManager builds the
 * instance. Tables are not created when the database is created. Instead registerOrmClass creates
 * or upgrades each class's table the first time it is seen, records it in haveRegister, and
 * returns a runtime-exception DAO. releaseHelper only forgets those records, close only logs, and
 * every readable or writable database request logs and uploads a stack trace through logWatch.
 */
package com.nd.smartcan.frame.orm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.helper.UploadExceptionUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.js.JsSdkError;
import com.nd.smartcan.frame.orm.ormutil.AnnotationUtils;
import com.nd.smartcan.frame.orm.ormutil.DatabaseTableUtils;
import com.nd.smartcan.frame.orm.ormutil.OrmHelper;
import com.nd.smartcan.frame.orm.ormutil.SQLiteMaster;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 使用Ormlite来管理框架缓存
 * <ul>
 * <li>可自定义数据库名</li>
 * <li>多进程时缺省数据库名按进程名区分</li>
 * </ul>
 */
public final class OrmDatabaseHelper extends OrmLiteSqliteOpenHelper {

	// name of the database file
	/**缺省数据库名称前缀，不含.db*/
	private static final String DATABASE_NAME_PREFIX = "smartcanOrmAutoCreate";
	/**缺省数据库名称后缀，固定为.db，这样分进程存储时可以拼接成新的数据库名大家还是识别出是数据库文件*/
	private static final String DATABASE_NAME_SUFFIX = ".db";
	/**当前使用的数据库名称，getHelper时会按参数重新设置*/
	private static String DATABASE_NAME = DATABASE_NAME_PREFIX + DATABASE_NAME_SUFFIX;
	
	// any time you make changes to your database objects, you may have to increase the database version
	private static final int DATABASE_VERSION = 1;

	private static final String TAG = "DatabaseHelper";
	
	/**是否注册了某些表*/
	private Map<Class<?>, Boolean> haveRegister = new HashMap<Class<?>, Boolean>();

	/**
	 * Reads the static DATABASE_NAME when it runs, so the name must be assigned before
	 * OpenHelperManager constructs the helper.
	 */
	public OrmDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/***
     * 提供初始化入口
     * <ul>
     * <li>自定义数据库路径为空或空字符串或长度为0</li>
     * <li>自定义数据库路径为合法数据库路径</li>
     * </ul>
     * @param context context环境
     * @param customDbPath 自定义数据库路径
     * @throws IllegalStateException 自定义数据库路径不是以.db结尾 OR .db文件父文件夹不存在
     * @return OrmDatabaseHelper 返回新创建实例或者返回已经存在的实例
     * @see OrmHelper#checkValidity(String) 关于路径检查，请参考本方法解释
     */
	public static OrmDatabaseHelper getHelper(Context context, String customDbPath) {
		logWatch("DatabaseHelper getHelper()");
		// A blank path such as "   " trims to length 0 and takes the default branch, the same as
		// null.
		if (customDbPath == null || customDbPath.trim().length() <= 0) {
			//自定义数据库路径如果为空，则采用默认的，若应用内部存在多进程，则加上进程名
			DATABASE_NAME = getDefaultDbName(context);
		} else {
			//自定义数据库路径如果非空，则采用自定义的
			if (OrmHelper.checkValidity(customDbPath) == false) {
				/*路径必须不为null,不为空串,.db结尾，它父亲文件夹必须存在*/
				String message = "发现自定义数据库路径不合法，必须不为null,不为空串,.db结尾，它父亲文件夹必须存在，错误详情请过滤OrmHelper日志";
				// Thrown before DATABASE_NAME is assigned, so a rejected path leaves the previous
				// name in place.
				throw new IllegalStateException(message);/***注意：当路径非法则抛出该错误，其他异常不作正常捕获，便于DEBUG发现错误***/
			}
			//保存自定义的DB路径
			DATABASE_NAME = customDbPath;
		}
		//创建数据库引用实例
		OrmDatabaseHelper dbHelper = OpenHelperManager.getHelper(context.getApplicationContext(), OrmDatabaseHelper.class);
		//为框架数据库初始化自己需要的表
		dbHelper.getDaoHandler(SQLiteMaster.class);
		return dbHelper;
	}

	/**
	 * Left empty because tables are created explicitly via registerOrmClass and
	 * DatabaseTableUtils.upgradeTable, so a new file starts with no tables from here.
	 */
	@Override
	@SuppressLint("Recycle")
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {//主要是因为我们总是显式的来建立自己的表
		// intentionally left blank
	}
	
	/**
	 * DATABASE_VERSION stays 1, so schema changes go through upgradeTable when each class is
	 * registered.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Every database request passes through logWatch, which captures and uploads a stack
        // trace, so each call pays that cost.
        logWatch("DatabaseHelper getReadableDatabase()");
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        logWatch("DatabaseHelper getWritableDatabase()");
        return super.getWritableDatabase();
    }
	
	/***
	 * 释放Helper
	 */
	public void releaseHelper() {
		logWatch("DatabaseHelper releaseHelper()");
		if (haveRegister != null) {
			// After clearing, the next registerOrmClass for any class runs createOrUpdateTable
			// again.
			haveRegister.clear();//这里万一该Helper不会被卸载回收使用，这些无效资源便不会被回收
		}
	}
	
	/***
	 * 这里只记录调用，不关闭数据库连接
	 */
	@Override
	public void close() {
		// Does not call super.close(), so callers closing the helper leave the database connection
		// open.
		logWatch("DatabaseHelper close()");
	}
	
	private static void logWatch(String log) {
	    try {
            Logger.w(log, "暂时增加日志，用于排查异常，排查后移除相关代码");
            // The Throwable is built only to capture the caller's stack as text; it is never
            // thrown.
            String uploadCrashInfo = Log.getStackTraceString(new Throwable());
            Logger.w(log, uploadCrashInfo);
            UploadExceptionUtils.uploadException(
                    "mafgradle",
                    JsSdkError.getInstance().getCode(1017),
                    uploadCrashInfo,
                    new Exception(),
                    null,
                    null,
                    null);
        } catch (Exception e) {
            // Any failure in logging or uploading is swallowed here, so the database call that
            // triggered logWatch still proceeds.
            Logger.e(log, e.getMessage());
        }
	}
	/************************************************各种注册处理**********************************************************/
	
	/***
	 * 注册ORM表，<span style='color:red'>并自动创建</span>，<span style='color:red'>末尾自动调用getDaoHandler方法获取接口实例</span>
	 * <p>适用于需要用户自行注册，自动初始化并创建表的情景</p>
	 * 
	 * @param ormClass ORM类
	 * @return 返回接口实例，类为空或没有表注解时返回null
	 */
	public <D extends RuntimeExceptionDao<T, ?>, T> D registerOrmClass(Class<T> ormClass) {
		// A null class or one without table annotations is only logged and ends in the final
		// return null.
		if (ormClass == null || AnnotationUtils.classHasAnnotations(ormClass) == false) {
			Logger.e("OrmDao", "当前的类没有相应的数据库表注解或者为空");
		} else {
			if (haveRegister.containsKey(ormClass) == false) {
				createOrUpdateTable(ormClass);
				// Marked even when upgradeTable threw, because createOrUpdateTable catches and
				// logs the SQLException; the table is then not retried until releaseHelper clears
				// the map.
				haveRegister.put(ormClass, true);
			}
			// The DAO is fetched on every call, including repeats for an already registered class;
			// only table creation is skipped.
			return getDaoHandler(ormClass);//每次将不同的ORMclass传递过来
		}
		return null;
	}
	
	/*************************************************用于创建对应数据库表***********************************************************/
	
	/***
	 * 获取ORM表接口实例
	 * 
	 * @param ormDaoClass ORM表的类
	 * @return 返回接口实例
	 */
	private <D extends RuntimeExceptionDao<T, ?>, T> D getDaoHandler(Class<T> ormDaoClass) {
		// OrmLite's getRuntimeExceptionDao wraps SQLException in a RuntimeException, and the
		// result is returned as whatever D the caller infers.
		return getRuntimeExceptionDao(ormDaoClass);
	}

	/**
	 * create New table or update old table
	 * @param classList ORM类表
	 */
	private void createOrUpdateTable(List<Class<?>> classList) {
		if (classList!= null) {
			// Each class is upgraded on its own; a failure is logged and the loop moves on to the
			// next one. A null list does nothing.
			for (Class<?> c : classList) {
				try {
					//升级表【如果不存在将会新增】
					DatabaseTableUtils.upgradeTable(getWritableDatabase(), getConnectionSource(), c);
				} catch (SQLException e) {
					Logger.e(TAG, "createOrUpdateTable error " + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * create New table or update old table
	 * @param tableClass ORM表所对应的ORM类
	 */
	private void createOrUpdateTable(Class<?> tableClass) {
		if (tableClass != null) {
			try {
				//升级表【如果不存在将会新增】
				DatabaseTableUtils.upgradeTable(getWritableDatabase(), getConnectionSource(), tableClass);
			} catch (SQLException e) {
				Logger.e(TAG, "createOrUpdateTable 单个 error " + e.getMessage());
			}
		}
	}

    /**
     * 返回数据库文件名称，根据进程名替换。因为多进程访问同一个数据库，因而采取这种方法。若应用内部无多进程访问，
     * 建议采用缺省的命名或自定义命名
     * @param context 上下文
     * @return 返回默认的数据库对应的名称
     */
    private static String getDefaultDbName(final Context context) {
        // A null process name is treated like the main process. The main process gets the current
        // DATABASE_NAME, which is the default file name unless an earlier call stored a custom
        // path.
        final String processName = Tools.getCurProcessName(context);
        // Example: package "com.demo.app" and process "com.demo.app:remote" give "remote" and
        // "smartcanOrmAutoCreate_remote.db". Process "com.other.svc" has no such prefix, loses its
        // dots, and gives "smartcanOrmAutoCreate_comothersvc.db".
        final String pkName = context.getPackageName();
        //进程名为空，或者主进程
        if (processName == null || TextUtils.equals(processName, pkName)) {
            //采用默认名字
            return DATABASE_NAME;
        } else {
            //去掉包名加冒号的前缀，并去掉其中的点
            //注意，：之后的应该保留大小写，不要转小写，并且是按照顺序拼接
            return DATABASE_NAME_PREFIX + "_"
                    + (processName.startsWith((pkName + ":"))
                        ? processName.replace((pkName + ":"), "")/*主进程:子进程*/
                        : processName
                    ).replace(".", "") /*直接就是子进程*/
                    + DATABASE_NAME_SUFFIX;
        }
    }

}
