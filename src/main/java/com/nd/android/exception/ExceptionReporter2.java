/*
 * Keeps static state for collecting business exceptions and handing them to upload tasks.
 * recordException rate-limits exceptions into an in-memory pending list once a host is set.
 * saveExceptionAsync writes one exception as a row of table_report_exception on an executor.
 * uploadPendingExceptions and uploadNow run a report task, guarded by currentUploadTask, and
 * deleteOldestRecords trims that table to a row limit. setHost must succeed before recordException
 * accepts anything, and helpers cover extras serialization, gzip file output and connectivity
 * checks.
 */
package com.nd.android.exception;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.nd.android.exception.report.AbsReport;
import com.nd.android.exception.report.MemoryReport;
import com.nd.android.exception.report.ReportFactory;
import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;
import com.nd.smartcan.commons.util.logger.Logger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class ExceptionReporter2 {
	
	/**
	 * Kept only in memory, so it starts at 0 in each process; getLastUploadTime and
	 * setLastUploadTime read and write it.
	 */
	static long lastUploadTime;//上次上报时间
	private static String host;//异常上报地址
	private static String userId;//用户ID
	private static int maxStoredExceptions = 300;
	private static int maxPendingRetries = 30;
	/**
	 * Each entry maps "time" to a Long in milliseconds and "exception" to the BusinessException;
	 * recordException casts both keys, so entries must be built by rememberException. The prune
	 * loop and rememberException synchronize on this list itself.
	 */
	private static List<Map<String, Object>> pendingExceptions = new ArrayList<Map<String, Object>>();
	/**
	 * Set by setExecutor; while still null, saveExceptionAsync creates a cached thread pool on
	 * first use.
	 */
	private static Executor executor;
	private static boolean enabled = true;

	public static String getUserId() {
		// Null and empty both come back as an empty string, so callers never get null.
		if(TextUtils.isEmpty(userId)){
			return "";
		}else{
			return userId;
		}
	}

	protected static void setUserId(String userID) {
		// An empty id is ignored and the previous id stays.
		if(!TextUtils.isEmpty(userID)){
			ExceptionReporter2.userId = userID;
		}
	}

	public static boolean getEnabled() {
		return ExceptionReporter2.enabled;
	}

	public static boolean recordException(@NonNull BusinessException e) {

		if (!AppContextHolder.hasContext()) {
			Log.e("ExceptionReporterUtils", "exception upload doesn't initial");
			return false;
		}

		if (e == null) {
			return false;
		}

		// While no host is set nothing is recorded; setHost rejects empty values, so this stays
		// closed until a non-empty host arrives.
		if (TextUtils.isEmpty(host)) {
			Logger.w("ExceptionReporterUtils", "还没有设置异常上报地址或者当前环境不支持异常上报，不允许存储异常信息。为了提升初始化效率，组件初始化期间（还没设置host），不允许上报异常日志。");
			return false;
		}


		// 已记录的异常不足5条时直接记录
		if (pendingExceptions.size() < 5) {
			rememberExceptionNow(e);
			return true;
		}

		// 统计一分钟内同一logger同一error_code的异常数量，并移除过期记录
		int totalFlowedException = 0;
		long currentTime = System.currentTimeMillis();
		// One pass both counts recent matches and drops entries older than 60 s whatever their
		// logger, so the list is pruned only here.
		synchronized (pendingExceptions) {
			Iterator<Map<String, Object>> pendingIterator = pendingExceptions.iterator();
			while (pendingIterator.hasNext()) {
				Map<String, Object> pending = pendingIterator.next();
				long pendingTime = (Long) pending.get("time");
				if (currentTime - pendingTime < 60 * 1000) {
					String pendingLogger = ((BusinessException) pending.get("exception")).getLogger();
					String pendingErrorCode = ((BusinessException) pending.get("exception")).getErrorCode();
					if (TextUtils.equals(pendingLogger, e.getLogger()) && TextUtils.equals(pendingErrorCode,e.getErrorCode())) {
						totalFlowedException++;
					}
				} else {
					pendingIterator.remove();
				}
			}
		}

		// Example: six entries for this logger and error code in the last 60 s give a count of 6
		// and this call is dropped; five give 5 and the exception is kept, so at most six such
		// entries build up per minute.
		if (totalFlowedException > 5) {
			Log.w("ExceptionReporterUtils", "同一个logger同一个error_code，一分钟内不得超过5个，否则就丢弃");
			return false;
		}
		// Uses the currentTime taken before the scan, so the stored time matches the one compared
		// against.
		rememberException(e, currentTime);

		return true;

	}
	
	/**
	 * A null map is replaced by a new one, and the OS release and app version code and name are
	 * always added, so serializeMap here returns null only if serialization fails.
	 */
	private static byte[] buildExtras(Context context, Map<String, Object> extras){
		if(extras == null){
			extras = new HashMap<String, Object>();
		}
		
		extras.put("apm_target_os_ver", Build.VERSION.RELEASE);
		extras.put("apm_target_ver_code", AppUtils.getVersionCode(context));
		extras.put("apm_target_ver_name", AppUtils.getVersionName(context));
		
		return serializeMap(extras);
		
	}
	
	public static void saveExceptionAsync(@NonNull final Context context, @NonNull final BusinessException exception){
		
		if (context == null) {
			Log.e("ExceptionReporterUtils", "context 为空，无法存储异常信息");
			return;
		}
		
		if (exception == null) {
			Log.e("ExceptionReporterUtils", "exception 为空，无法存储异常信息");
			return;
		}
		
		if (executor == null) {
			Log.i("ExceptionReporterUtils", "未检测到外部传入的线程池，由异常服务自己创建线程池");
			executor = Executors.newCachedThreadPool();
		}
		
		executor.execute(new Runnable() {

			@Override
			public void run() {
				
				try {
					// The leading null fills the first column so SQLite assigns the row id; the
					// other eight values must follow the table's column order: trace id, error
					// code, stack, serialized extras, level, logger, message, insert time in
					// milliseconds.
					PlutoSqliteInstrumentation.execSQL(ExceptionDatabase.getInstance(context).getWritableDatabase(),
							"insert into table_report_exception values(null, ?, ?, ?, ?, ?, ?, ?, ?)",
							new Object[] { 
							exception.getTraceId(), 
							exception.getErrorCode(), 
							exception.getErrorStack(), 
							buildExtras(context, exception.getExtras()), 
							exception.getLevel(),
							exception.getLogger(), 
							exception.getMessage(), 
							System.currentTimeMillis() });

				} catch (SQLiteFullException e) {
					// Only storage-full and disk I/O failures are caught; they are logged and the
					// row is not written.
					Logger.w("ExceptionReporterUtils", "设备剩余存储空间不足，无法存储异常信息，建议清理。catch SQLiteFullException : " + e.getMessage());
				} catch (SQLiteDiskIOException e) {
					Logger.w("ExceptionReporterUtils", "设备剩余存储空间不足，无法存储异常信息，建议清理。catch SQLiteDiskIOException : " + e.getMessage());
				}
				
			}
		});
		
	}
	
	/**
	 * Adds one entry directly, with no host check or rate limit; those checks exist only in
	 * recordException.
	 */
	public static void rememberException(BusinessException e, long occurredTime) {
		Map<String, Object> mapping = new HashMap<String, Object>();
		mapping.put("time", occurredTime);
		mapping.put("exception", e);
		synchronized (pendingExceptions) {
			pendingExceptions.add(mapping);
		}
	}

	public static void rememberExceptionNow(BusinessException e) {
		rememberException(e, System.currentTimeMillis());
	}

	public static byte[] serializeMap(Map<String, Object> extras){
		
		// Null and empty maps both yield null rather than an empty byte array.
		if (null == extras) {
			return null;
		}
		if (extras.isEmpty()) {
			return null;
		}
		
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Standard Java serialization, so every key and value must be Serializable; otherwise
			// writeObject throws NotSerializableException, an IOException, and null is returned.
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(extras);
			oos.flush();

			// Bytes are taken after flush so buffered block data is included.
			byte[] output = baos.toByteArray();

			oos.close();
			baos.close();
			
			return output;
		} catch (IOException e) {
			Log.w("ExceptionReporterUtils", "IOException, e = " + e.getMessage());
		}
		
		return null;
	}
	
	static void setEnabled(boolean enabled) {
		ExceptionReporter2.enabled = enabled;
	}

	private static AbsReport currentUploadTask;
	
	static void uploadPendingExceptions(Context context){
		
		// currentUploadTask acts as a busy flag: a call made while another upload is running is
		// skipped, not queued.
		if(currentUploadTask == null){
			currentUploadTask = ReportFactory.create(context,
					getHost(),
					null);
			
			if(currentUploadTask != null){
				currentUploadTask.uploadNow();
			}else{
				//无法创建上报任务时，只保留最新的10000条记录
				deleteOldestRecords(context, 10000L);
			}
			
			// The busy flag is cleared as soon as uploadNow returns.
			currentUploadTask = null;
		}
	
	}
	
	static void uploadNow(Context context, String traceId, String errorType,
			String message, String logLevel, String logger, String stackTrace, Map<String, Object> extras){

		if(currentUploadTask == null){
			// Builds a report from the given fields instead of stored rows; it shares the busy
			// flag with uploadPendingExceptions, so it is skipped while that upload runs.
			currentUploadTask = new MemoryReport(context, getHost(), null, traceId, errorType, message, logLevel, logger, stackTrace, extras);
			currentUploadTask.uploadNow();
			currentUploadTask = null;
		}
		
	}
	
	public static long getLastUploadTime(@NonNull Context context) {
		
		// Context is only null-checked; the value comes from the static field, not from storage.
		if (context == null) {
			Log.e("ExceptionReporterUtils", "context 为空，无法获取上次上报时间");
			return 0L;
		}

		return lastUploadTime;
		
	}

	public static boolean setLastUploadTime(@NonNull Context context) {
		
		if (context == null) {
			Log.e("ExceptionReporterUtils", "context 为空，无法设置上次上报时间");
			return false;
		}

		lastUploadTime = System.currentTimeMillis();
		return true;

	}

	public static boolean isNetworkAvailable(@NonNull Context context) {

		if (context == null) {
			Log.e("ExceptionReporterUtils", "context 为空，无法判断网络是否可用，返回失败");
			return false;
		}
		
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn != null) {
			NetworkInfo info = conn.getActiveNetworkInfo();
			if (info != null) {
				return info.isConnected();
			}
		}
		return false;
	}

	public static boolean isWifiAvailable(@NonNull Context context) {
		
		if (context == null) {
			Log.e("ExceptionReporterUtils", "context 为空，无法判断wifi是否可用，返回失败");
			return false;
		}
		
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn != null) {
			NetworkInfo info = conn.getActiveNetworkInfo();
			if (info != null) {
				// True only when the active network is Wi-Fi and connected; mobile data or no
				// active network gives false.
				return ConnectivityManager.TYPE_WIFI == info.getType() && info.isConnected();
			}
		}
		return false;
	}

	static boolean setHost(String host) {
		Log.i("ExceptionReporterUtils", "设置异常信息上传地址，host = " + host);

		// An empty host leaves the previous value in place.
		if (TextUtils.isEmpty(host)) {
			Log.w("ExceptionReporterUtils", "设置失败，host为空");
			return false;
		}

		ExceptionReporter2.host = host;
		return true;
	}

	/**
	 * 将字符串内容压缩成gz文件
	 * 
	 * @param context 运行环境
	 * @param str 需要压缩的内容
	 * @return 压缩后的文件，失败时返回null
	 */
	public static File compressToFile(@NonNull Context context, @NonNull String str) {

		if (context == null) {
			Log.e("ExceptionReporterUtils", "context 为空，无法压缩");
			return null;
		}
		if (TextUtils.isEmpty(str)) {
			Log.e("ExceptionReporterUtils", "str 为空，无法压缩");
			return null;
		}
		
		File saveFile = null;
		BufferedReader reader = null;
		BufferedOutputStream out = null;
		try {
			// The string is encoded with the platform default charset and read back one char at a
			// time.
			reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(str.getBytes())));
			// 要创建的gzip压缩文件
			saveFile = new File(context.getFilesDir().getAbsolutePath(), "upload_exception.gz");
			if (!saveFile.exists()) {
				saveFile.createNewFile();
			}
			out = new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(saveFile)));
			out.write("".getBytes());

			Log.i("ExceptionReporterUtils", "开始写压缩文件...");
			int ch = 0;

			while ((ch = reader.read()) != -1) {
				out.write(String.valueOf((char) ch).getBytes());
			}

			// The finally block runs before this return completes, closing out and so writing the
			// gzip trailer; the returned file is a complete archive only because of that close.
			return saveFile;
		} catch (UnsupportedEncodingException e) {
			Log.w("ExceptionReporterUtils", "UnsupportedEncodingException, e = " + e.getMessage());
		} catch (FileNotFoundException e) {
			Log.w("ExceptionReporterUtils", "FileNotFoundException, e = " + e.getMessage());
		} catch (IOException e) {
			Log.w("ExceptionReporterUtils", "IOException, e = " + e.getMessage());
		} finally {
			closeQuietly(reader);
			
			closeQuietly(out);
		}

		return null;

	}

	/**
	 * Any Throwable from close is printed and swallowed so cleanup never replaces the result of
	 * the try block.
	 */
	static void closeQuietly (BufferedReader closeable) {
		try {
			if (null != closeable) {
				closeable.close();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	static void closeQuietly (BufferedOutputStream closeable) {
		try {
			if (null != closeable) {
				closeable.close();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	
	/**
	 * @param context 运行环境
	 * @param freeSpaceAvailable 最大可以存的条数
	 */
	public static void deleteOldestRecords(@NonNull Context context, long freeSpaceAvailable) {
		
		if (context == null) {
			Log.e("ExceptionReporterUtils", "context 为空，无法删除早期数据");
			return;
		}
		
		// A limit of zero or less is rejected, so this method never empties the table.
		if (freeSpaceAvailable <= 0) {
			Log.e("ExceptionReporterUtils", "limit 不合法，无法删除早期数据");
			return;
		}

		// Example: 10250 rows with a limit of 10000 gives exceeded 250, and the 250 rows with the
		// lowest _id are deleted.
		long records = ExceptionDatabase.getInstance(context).countRecords();
		long exceeded = records - freeSpaceAvailable;

		if (exceeded > 0) {
			SQLiteDatabase wdb = ExceptionDatabase.getInstance(context).getWritableDatabase();
			try {
				PlutoSqliteInstrumentation.execSQL(wdb,
						"delete from table_report_exception where _id in (select _id from table_report_exception order by _id asc limit 0," + exceeded
								+ ")");
				// VACUUM rebuilds the database file so the freed pages are returned to storage.
				PlutoSqliteInstrumentation.execSQL(wdb, "VACUUM");
			} catch (SQLiteFullException e) {
				Logger.w("ExceptionReporterUtils", "设备剩余存储空间不足，无法存储异常信息，建议清理。catch SQLiteFullException : " + e.getMessage());
			} catch (SQLiteDiskIOException e) {
				Logger.w("ExceptionReporterUtils", "设备剩余存储空间不足，无法存储异常信息，建议清理。catch SQLiteDiskIOException : " + e.getMessage());
			}

		}

	}

	public static String getHost() {
		return ExceptionReporter2.host;
	}

	/**
	 * Takes effect on the next saveExceptionAsync; null makes that method create its own pool
	 * again.
	 */
	public static void setExecutor(Executor executor){
		ExceptionReporter2.executor = executor;
	}
	
}
