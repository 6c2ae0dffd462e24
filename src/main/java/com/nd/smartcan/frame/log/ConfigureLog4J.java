/*
 * Singleton that holds the logging settings (root level, logcat and file output flags, log file
 * path, size and backup limits, message patterns) and hands the actual setup to a pluggable
 * ILogConfigurator. init(Context) must run first: it creates the logs folder under the app's
 * external "smartcan" directory and points the log file there, and both configure() and
 * moveBackupLogsToZipFile build their paths from that directory. configure() reloads an optional
 * log.properties from the same directory into the fields, then calls the configurator's
 * configure(). Settings that need a configurator (root level, per-logger level, canConfigure) are
 * silently ignored while none is set. It also zips the rotated log files into one archive and
 * deletes the rotated copies.
 */
package com.nd.smartcan.frame.log;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.asynLog.LogUtil;
import com.nd.smartcan.commons.util.logger.asynLog.PrinterLogHelper;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@Deprecated
public class ConfigureLog4J {
    private static final String TAG = "ConfigureLog4J";

    private static final String LOG_ALL = "ALL";
    private static final String LOG_DIR_NAME = "logs";
    private static final String DEFAULT_LOG_FILE_NAME = "smartcan.log";
    private static final String ZIP_EXT = ".zip";
    /**
     * 512 * 1024 = 524288 bytes, the byte form of the "512KB" default held in mMaxFileSizeStr.
     */
    private static final long MAX_FILE_SIZE = 512 * 1024; // 默认 512 KB
    /**
     * 目录名称
     */
    private static final String SMARTCAN_DIR_NAME = "smartcan";
    /**
     * 配置文件
     */
    private static final String LOG_PROPERTIES = "log.properties";
    /**
     * Keys read from log.properties by loadConfigure; the names are case-sensitive as Properties
     * stores them.
     */
    private static final String PROPERTY_LEVEL = "Level";
    private static final String PROPERTY_USE_FILE_APPENDER = "UseFileAppender";
    private static final String PROPERTY_USE_LOG_CAT_APPENDER = "UseLogCatAppender";
    private static final String PROPERTY_MAX_BACKUP_SIZE = "MaxBackupSize";
    private static final String PROPERTY_MAX_FILE_SIZE = "MaxFileSize";
    /**
     * Chunk size, in bytes, for copying each log file into the zip stream.
     */
    private static final int BUFFER = 1024;

    /**
     * 单例模式
     */
    private static volatile ConfigureLog4J mInstance;

    /**
     * Changed only by setRootLevel_All or by the value a configurator returns from
     * setRootLevel(String, String).
     */
    private String mRootLevel = LOG_ALL;

    /**
     * 日志默认打印模式
     */
    private String mFilePattern = "%d - [%p::%c::com.nd.smartcan.frame.log.LoggerStrategyLog4J] - %m%n";
    private String mLogCatPattern = "%m%n";

    /**
     * 日志文件名称
     */
    private String mFileName = "android-log4j.log";

    /**
     * 备份日志数量
     */
    private int mMaxBackupSize = 5;

    /**
     * 最大文件大小（字节）
     */
    private long mMaxFileSize = MAX_FILE_SIZE;
    /**
     * 日志大小字符串
     */
    private String mMaxFileSizeStr = "512KB";

    /**
     * 是否启动logcat打印
     */
    private boolean mUseLogCatAppender = true;

    /**
     * 是否启动file 打印
     */
    private boolean mUseFileAppender = true;

    /**
     * 如果是需要自定义此log 配置者，可以定制一个实现{@link ILogConfigurator}的类
     */
    ILogConfigurator logConfigurator = null;
    /**
     * Defaults to DefaultLogger, which writes straight to android.util.Log, until setLogger swaps
     * it.
     */
    ILogger mLogger = new DefaultLogger();
    /**
     * smartcan目录
     */
    File mSmartcanFileDir;
    /**
     * 上下文对象
     */
    Context mContext;

    /**
     * 单例模式
     */
    private ConfigureLog4J() {
        // These calls override the field initialisers, so a new instance starts with file output
        // off and logcat output on until log.properties or a setter changes it.
        setRootLevel_All();
        setUseFileAppender(false);
        setUseLogCatAppender(true);
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists; the inner
     * check stops two threads that both saw null from each creating an instance.
     */
    public static ConfigureLog4J getInstance() {
        if (mInstance == null) {
            synchronized (ConfigureLog4J.class) {
                if (mInstance == null) {
                    mInstance = new ConfigureLog4J();
                }
            }
        }
        return mInstance;
    }

    public void setLogConfigurator(ILogConfigurator logConfigurator) {
        this.logConfigurator = logConfigurator;
    }

    public ILogConfigurator getLogConfigurator() {
        return logConfigurator;
    }

    public void setLogger(ILogger logger) {
        this.mLogger = logger;
    }

    public ILogger getLogger() {
        return mLogger;
    }

    /**
     * Must be called before configure and moveBackupLogsToZipFile, since both resolve files
     * against mSmartcanFileDir set here.
     */
    public void init(Context context) {
        mContext = context;
        mSmartcanFileDir = mContext.getExternalFilesDir(SMARTCAN_DIR_NAME);
        File tempFile = new File(mSmartcanFileDir + File.separator + LOG_DIR_NAME);
        if(!tempFile.exists()){
            // mkdirs creates the smartcan level too if it is missing.
            tempFile.mkdirs();
        }
        // E.g. with external files dir X the log file becomes X/smartcan/logs/smartcan.log.
        mFileName = tempFile.getAbsolutePath() + File.separator + DEFAULT_LOG_FILE_NAME;
    }

    /**
     * 加载配置文件
     */
    private void loadDefaultFileConfigure() {
        Log.d(TAG, "loadDefaultFileConfigure start");
        // When the file is absent the current field values are kept unchanged.
        File file = new File(mSmartcanFileDir, LOG_PROPERTIES);
        if (file.exists()) {
            Log.w(TAG, "存在配置文件，强制加载文件：" + file.getAbsolutePath());
            loadConfigure(file.getAbsolutePath());
        } else {
            Log.d(TAG, "no configFile");
        }
        Log.d(TAG, "loadDefaultFileConfigure end");
    }

    /**
     * Reads each key with Properties; Boolean.parseBoolean returns false for a missing key, so
     * leaving out UseFileAppender or UseLogCatAppender turns that output off rather than keeping
     * its current value.
     */
    private void loadConfigure(String filePath) {
        Log.d(TAG, "loadConfigure start");
        File file = new File(filePath);
        if (file.exists()) {
            Properties properties = new Properties();
            try {
                properties.load(new FileInputStream(file));
                // The current root level is passed as the fallback; with no configurator set this
                // line has no effect.
                setRootLevel(properties.getProperty(PROPERTY_LEVEL), mRootLevel);
                setUseFileAppender(Boolean.parseBoolean(
                        properties.getProperty(PROPERTY_USE_FILE_APPENDER)));
                setUseLogCatAppender(Boolean.parseBoolean(
                        properties.getProperty(PROPERTY_USE_LOG_CAT_APPENDER)));
                // The current backup count is passed as the fallback value to the parser.
                setMaxBackupSize(StringUtils.parseStringToInt(
                        properties.getProperty(PROPERTY_MAX_BACKUP_SIZE), mMaxBackupSize));
                // Only the text form of the size is stored here; the byte count in mMaxFileSize is
                // not touched.
                setMaxFileSize(properties.getProperty(PROPERTY_MAX_FILE_SIZE));
            } catch (IOException e) {
                // An IOException from loading is logged, and none of the settings from the file
                // are applied.
                Log.e(TAG, "loadConfigure:" + e.getMessage());
            }
        }
        Log.d(TAG, "loadConfigure end");
    }

    /**
     * 加载配置文件，并交由日志配置者进行配置；可重复调用以重新设置<br>
     */
    public synchronized void configure() {
        // synchronized so two reconfigure calls cannot interleave their reads of the property
        // file; the file is read again on every call, so edits take effect on the next call.
        long start = System.currentTimeMillis();
        Log.d(TAG, "configure start");
        loadDefaultFileConfigure();
        try {
            Log.d(TAG, "isUseLogCatAppender=" + mUseLogCatAppender);
            Log.d(TAG, "isUseFileAppender=" + mUseFileAppender);
            Log.d(TAG, "FileName=" + mFileName);
            Log.d(TAG, "MaxFileSize=" + mMaxFileSize);
            Log.d(TAG, "MaxBackupSize=" + mMaxBackupSize);
            Log.d(TAG, "RootLevel=" + mRootLevel);
            if (logConfigurator != null) {
                logConfigurator.configure();
            }
        } catch (Exception e) {
            Log.e(TAG, "日志配置失败，请先调用init。错误：" + e.getMessage());
        }
        Log.d(TAG, "configure end,用{" + (System.currentTimeMillis() - start) + "}毫秒================");
    }

    /**
     * Sets only the byte count; mMaxFileSizeStr keeps its previous text.
     */
    public void setMaxFileSize(long maxFileSize) {
        this.mMaxFileSize = maxFileSize;
    }

    /**
     * 设置最大大小的数值
     * @param maxFileSize 文件大小字符串, 如 512KB
     */
    public void setMaxFileSize(String maxFileSize) {
        // Sets only the text form, e.g. "512KB"; getMaxFileSize keeps returning the last long
        // value.
        this.mMaxFileSizeStr = maxFileSize;
    }

    /**
     * 获取日志文件的最大值，
     * @return String
     * */
    public String getMaxFileSizeStr() {
        return mMaxFileSizeStr;
    }

    public void setLogCatPattern(String logCatPattern) {
        this.mLogCatPattern = logCatPattern;
    }

    public boolean isUseFileAppender() {
        return mUseFileAppender;
    }

    @Deprecated
    public void setRootLevel(String rootLevel) {
        // Passes the level to PrinterLogHelper and leaves mRootLevel as it was.
        PrinterLogHelper.setLogLevel(rootLevel);
    }

    /**
     * 根级别配置
     * @param rootLevel       定制级别
     * @param defaultRootLevel 默认级别
     */
    public void setRootLevel(String rootLevel, String defaultRootLevel) {
        // With no configurator the call does nothing; with one, whatever it returns becomes
        // mRootLevel, even if it differs from both arguments.
        if (logConfigurator != null) {
            mRootLevel = logConfigurator.setRootLevel(rootLevel, defaultRootLevel);
        }
    }

    /**
     * 将根级别设为 ALL
     */
    public void setRootLevel_All() {
        // Sets the field directly without consulting the configurator.
        mRootLevel = LOG_ALL;
    }

    public long getMaxFileSize() {
        return mMaxFileSize;
    }

    public int getMaxBackupSize() {
        return mMaxBackupSize;
    }

    public String getFilePattern() {
        return mFilePattern;
    }

    public void setUseFileAppender(boolean useFileAppender) {
        this.mUseFileAppender = useFileAppender;
    }

    public void setMaxBackupSize(int maxBackupSize) {
        this.mMaxBackupSize = maxBackupSize;
    }

    public void setFilePattern(String filePattern) {
        this.mFilePattern = filePattern;
    }

    public void setUseLogCatAppender(boolean useLogCatAppender) {
        this.mUseLogCatAppender = useLogCatAppender;
    }

    public boolean isUseLogCatAppender() {
        return mUseLogCatAppender;
    }

    /**
     * 级别设置
     * @param loggerName logger名称
     * @param level      级别
     * @param <T>        class
     */
    public <T> void setLevel(String loggerName, String level) {
        // No-op when no configurator is set.
        if (logConfigurator != null) {
            logConfigurator.setLevel(loggerName, level);
        }
    }

    public String getRootLevel() {
        return mRootLevel;
    }

    public String getLogCatPattern() {
        return mLogCatPattern;
    }

    public String getFileName() {
        return mFileName;
    }

    public void canConfigure(boolean isose) {
        // The flag is only forwarded; nothing here reads it, and it is dropped when no
        // configurator is set.
        if (logConfigurator != null) {
            logConfigurator.canConfigure(isose);
        }
    }

    /**
     * moveBackup Logs to the zipPath.
     * @param zipHomeUrl 备份日志的存储目录
     * @return boolean 是否成功
     * @throws IOException io error
     */
    public boolean moveBackupLogs(String zipHomeUrl) throws IOException {
        // Delegates to LogUtil with the application context from AppContextUtils; it does not use
        // mSmartcanFileDir or init.
        return LogUtil.moveBackupLogs(zipHomeUrl, AppContextUtils.getContext().getApplicationContext());
    }

    /**
     * 将日志目录下的日志文件压缩到指定的 zip 文件中，并删除备份日志文件
     * @param zipFilePath zip 文件路径
     * @return 是否压缩成功
     * @throws IOException io error
     */
    public boolean moveBackupLogsToZipFile(String zipFilePath) throws IOException {
        Log.d(TAG, "moveBackupLogsToZipFile start");
        boolean isSuccess = false;
        // Same logs folder that init created.
        File parentFile = new File(mSmartcanFileDir, LOG_DIR_NAME);
        File[] currentFiles = parentFile.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // Matches the active log and its rotated copies, e.g. smartcan.log,
                // smartcan.log.1, smartcan.log.2.
                return filename.startsWith(DEFAULT_LOG_FILE_NAME);
            }
        });
        // listFiles returns null when the folder does not exist, in which case nothing is zipped
        // or deleted and false is returned.
        if (currentFiles != null) {
            // zip file
            isSuccess = zipFile(currentFiles, zipFilePath);
            // delete file, can't delete DEFAULT_LOG_FILE_NAME
            for (File file : currentFiles) {
                // The trailing dot keeps the active smartcan.log (zipped but not deleted) while
                // removing smartcan.log.1 and the like.
                if (file.getName().startsWith(DEFAULT_LOG_FILE_NAME + ".")) {
                    Log.d(TAG, "delete File:" + file.getName());
                    file.delete();
                }
            }
        }
        Log.d(TAG, "moveBackupLogsToZipFile end");
        return isSuccess;
    }

    /**
     * Returns the first free path: index 0 gives home/name.zip; if that exists it recurses with
     * index 1, giving home/name_1.zip, then name_2.zip, and so on.
     */
    private synchronized String getNotExistsFileName(String zipHomeUrl, String zipName, int index, String zipExt) {
        String zipPath = zipHomeUrl + File.separator + zipName;
        if (index >= 1) {
            zipPath += "_" + (index);
        }
        String zipFileName = zipPath + zipExt;
        Log.d(TAG, "getNotExistsFileName, fileName=" + zipFileName);
        File file = new File(zipFileName);
        if (file.exists()) {
            return getNotExistsFileName(zipHomeUrl, zipName, (index + 1), zipExt);
        }
        return zipFileName;
    }

    private boolean zipFile(File[] currentFiles, String zipFileName) throws IOException {
        Log.d(TAG, "zipFile start");
        // Returns false before creating any output file when there is nothing to zip or no target
        // name.
        if (currentFiles == null || currentFiles.length == 0) {
            return false;
        }
        if (TextUtils.isEmpty(zipFileName)) {
            return false;
        }
        InputStream is;
        ZipEntry entry;
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName));
        byte data[] = new byte[BUFFER];
        int count;
        for (int i = 0; i < currentFiles.length; i++) {
            File file = currentFiles[i];
            // Each entry is named by the file name only, so the archive is flat without folder
            // paths.
            entry = new ZipEntry(file.getName());
            // zip 时间戳
            entry.setTime(file.lastModified());
            // ZipOutputStream compares this declared size with the bytes written when the entry is
            // closed and throws a ZipException if they differ, for example if a log file grows
            // while being copied.
            entry.setSize(file.length());
            out.putNextEntry(entry);
            is = new BufferedInputStream(new FileInputStream(file));
            while ((count = is.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }
            is.close();

            Log.d(TAG, "zipFile fileName=" + file.getName());
        }
        // Closing writes the final entry and the central directory; without it the archive cannot
        // be read.
        out.close();
        Log.d(TAG, "zipFile end");
        return true;
    }

    /**
     * Android 8.0 及以上、4.2 及以下不支持 Log4j2
     */
    public boolean isLog4j2Unsupported() {
        // SDK 26 is Android 8.0 and SDK 17 is Android 4.2, so only SDK 18 through 25 return false.
        if (Build.VERSION.SDK_INT >= 26 || Build.VERSION.SDK_INT <= 17) {
            return true;
        }
        return false;
    }
}
