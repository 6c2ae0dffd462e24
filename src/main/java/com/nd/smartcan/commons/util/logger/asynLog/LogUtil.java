/*
 * Formats log lines and archives log files. getFormatLog builds a line that starts with epoch
 * milliseconds and "##", followed by pid-tid/package, a level letter, the tag and the message.
 * getAfterFormatTime later replaces the milliseconds before "##" with a readable date.
 * moveBackupLogs zips the entries of the app log directory into a new timestamped .zip and deletes
 * the originals only if zipping succeeded.
 */
package com.nd.smartcan.commons.util.logger.asynLog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.helper.DateUtil;
import com.nd.smartcan.commons.util.system.SDCardUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 日志工具类
 */
public final class LogUtil {

    public static final String TAG = "LogUtil";

    /**
     * These values match the android.util.Log priorities VERBOSE to ASSERT (2 to 7).
     */
    public static final int V = 2;
    public static final int D = 3;
    public static final int I = 4;
    public static final int W = 5;
    public static final int E = 6;
    public static final int A = 7;

    /**
     * Separates the leading milliseconds from the rest of a line; getAfterFormatTime uses its
     * first occurrence.
     */
    public static final String TIME_GAP = "##";

    /**
     * One letter per level, indexed by type - 2, so 2 gives 'V' and 7 gives 'A'.
     */
    private static final char[] T = {'V', 'D', 'I', 'W', 'E', 'A'};
    private static final String FILE_SEP = System.getProperty("file.separator");
    private static final String LINE_SEP = System.getProperty("line.separator");
    /**
     * Trailing space in the pattern; a single static instance is shared by every call.
     */
    private static final Format FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS ", Locale.getDefault());

    private LogUtil() {
    }

    /**
     * 获取格式化后的日志
     *
     * @param packageName 包名
     * @param type        V D I W E A(类型)
     * @param tag         日志标签
     * @param msg         日志内容
     * @return 日志
     */
    public static String getFormatLog(String packageName, int type, String tag, String msg) {
        // Example result for DEBUG: "<millis>##1234-1240/pkg D/Net: hello" followed by the line
        // separator.
        StringBuilder builder = new StringBuilder();

        // 添加时间因子
        builder.append(System.currentTimeMillis() + TIME_GAP);
        // 进程pid
        builder.append(android.os.Process.myPid());
        builder.append("-");
        // 线程tid
        builder.append(android.os.Process.myTid());
        builder.append("/");
        // 包名
        builder.append(packageName);
        builder.append(" ");
        // 类型
        builder.append(T[type - 2]);
        builder.append("/");
        // 标签
        builder.append(tag);
        builder.append(": ");
        // 日志内容
        builder.append(msg);
        builder.append(LINE_SEP);

        String log = builder.toString();
        builder.delete(0, builder.length());
        return log;
    }

    /**
     * Replaces the digits before the first "##" with FORMAT's text plus a space, keeping "##" and
     * what follows, so "123##x" becomes the date, a space, then "##x". A null line, a line without
     * "##", and any line whose parse fails pass through unchanged; failures only log a warning.
     */
    public static String getAfterFormatTime(String log) {
        if (log != null) {
            try {
                int timeIndex = log.indexOf(TIME_GAP);
                if (timeIndex >= 0) {
                    // When "##" is at index 0 the substring is empty and parseLong throws
                    // NumberFormatException, which is caught below.
                    long timeValue = Long.parseLong(log.substring(0, timeIndex));
                    Date date = new Date(timeValue);
                    log = FORMAT.format(date) + " " + log.substring(timeIndex);
                }
            } catch (NumberFormatException e) {
                Log.w("LogBuffer", "\u65e5\u671f\u8f6c\u6362\u5931\u8d25\uff0c\u5f71\u54cd\u65e5\u671f\u683c\u5f0f\u5316" + e.getMessage());
            } catch (IllegalArgumentException e) {
                Log.w("LogBuffer", "FORMAT.format \u5931\u8d25\uff0c\u5f71\u54cd\u65e5\u671f\u683c\u5f0f\u5316" + e.getMessage());
            } catch (IndexOutOfBoundsException e) {
                Log.w("LogBuffer", "\u53d6\u65e5\u5fd7\u5f02\u5e38\uff0c\u5f71\u54cd\u65e5\u671f\u683c\u5f0f\u5316" + e.getMessage());
            }
        }
        return log;
    }


    /**
     * 将日志目录下的文件打包到destPath下的zip文件中，并删除原文件
     *
     * @param destPath zip文件所在目录
     * @param context  上下文
     * @return 是否成功
     * @throws IOException
     */
    public static boolean moveBackupLogs(String destPath, Context context) throws IOException {
        // The name comes from the current time in STR_TIME's pattern; getNotExistsFileName then
        // finds a free .zip path for it.
        String logName = DateUtil
                .getDateFormatString(System.currentTimeMillis(), DateUtil.STR_TIME.toPattern());
        destPath = getNotExistsFileName(destPath, logName, 0, ZIP_EXT);
        return moveBackupLogsToZipFile(destPath, context);
    }

    private static boolean moveBackupLogsToZipFile(String destPath, Context context) {
        Log.d(TAG, "moveBackupLogsToZipFile start");
        String logDirPath = SDCardUtils.getLogDirPath(context);
        if (TextUtils.isEmpty(logDirPath)) {
            return false;
        }

        // listFiles returns null when the path is not a readable directory; zipFile then returns
        // false.
        File[] files = new File(logDirPath).listFiles();
        boolean success = LogUtil.zipFile(files, destPath);

        // Originals are deleted only after the archive has been written.
        if (success) {
            success = LogUtil.deleteFiles(files);
        }
        Log.d(TAG, "moveBackupLogsToZipFile end");
        return success;
    }

    private static final String ZIP_EXT = ".zip";

    /**
     * 获取当前目录不存在的文件名
     */
    private static synchronized String getNotExistsFileName(String dirPath, String fileName, int index, String ext) {
        // Recursive search: index 0 tries dir/name.zip, then dir/name_1.zip, dir/name_2.zip, until
        // one does not exist.
        String path = dirPath + File.separator + fileName;
        String name = path;
        if (index >= 1) {
            name = name + "_" + index;
        }
        name = name + ext;
        Log.d(TAG, "getNotExistsFileName, fileName=" + name);
        File file = new File(name);
        if (file.exists()) {
            return getNotExistsFileName(dirPath, fileName, index + 1, ext);
        } else {
            return name;
        }
    }

    /**
     * 删除文件数组中的所有文件
     *
     * @param fileList 文件数组
     * @return 是否全部删除成功
     */
    private static boolean deleteFiles(File[] fileList) {
        Log.d(TAG, "deleteFiles start");
        if (fileList == null || (fileList.length == 0)) {
            return false;
        }

        boolean success = true;
        // A subdirectory's contents are deleted recursively before the directory itself; only the
        // contents' results affect success.
        for (File file : fileList) {
            if (file.isFile()) {
                if (!file.delete()) {
                    success = false;
                }
            } else if (file.isDirectory()) {
                if (!deleteFiles(file.listFiles())) {
                    success = false;
                }
                file.delete();
            }
        }
        return success;
    }

    private static boolean zipFile(File[] fileList, String destPath) {
        Log.d(TAG, "zipFile start");
        if (fileList == null || fileList.length == 0) {
            return false;
        }

        if (TextUtils.isEmpty(destPath)) {
            return false;
        }

        try {
            // Entry names start with an empty prefix, so they are relative to the log directory.
            ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(destPath));
            zipFiles(zipOutputStream, fileList, "");
            zipOutputStream.close();
            return true;
        } catch (Exception e) {
            Log.w(TAG, "APF" + e.getMessage());
            return false;
        }
    }


    private static final int BUFFER = 1024;

    /**
     * Directories become entries ending in the separator, and their children are written
     * recursively under that prefix; files are copied in chunks of up to BUFFER bytes.
     */
    private static void zipFiles(ZipOutputStream zipOutputSteam, File[] files, String folderName) throws IOException {
        byte[] buffer = new byte[BUFFER];
        for (File file : files) {
            if (file.isDirectory()) {
                ZipEntry ze = new ZipEntry(folderName + file.getName() + FILE_SEP);
                ze.setTime(file.lastModified());
                zipOutputSteam.putNextEntry(ze);
                zipFiles(zipOutputSteam, file.listFiles(), folderName + file.getName() + FILE_SEP);
            } else if (file.isFile()) {
                ZipEntry ze = new ZipEntry(folderName + file.getName());
                ze.setSize(file.length());
                ze.setTime(file.lastModified());
                zipOutputSteam.putNextEntry(ze);
                InputStream bis = new BufferedInputStream(new FileInputStream(file));
                int realLength;
                while ((realLength = bis.read(buffer, 0, BUFFER)) != -1) {
                    zipOutputSteam.write(buffer, 0, realLength);
                }
                bis.close();
            }
        }
    }
}
