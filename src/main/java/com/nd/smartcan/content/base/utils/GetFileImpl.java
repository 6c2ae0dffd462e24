/*
 * Copies the byte range from beginCopyPos up to, but not including, endPos of a RandomAccessFile
 * into a new file in the app cache directory. It also checks whether such a copy can be uploaded
 * and deletes it afterwards. Both copy methods share the same validation, cache-directory lookup
 * and 4 KB chunk loop, and getNextReadCount trims the last chunk to the exact range. They move the
 * source file pointer and do not restore it. The cache directory is external storage when
 * available, else internal storage.
 */
package com.nd.smartcan.content.base.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.Random;

public class GetFileImpl implements IGetFile {

    private static final String TAG = GetFileImpl.class.getSimpleName();


    @Override
    public final boolean dealWithAfterUpLoad(File copyFile) {
        // A null or missing file yields false. Otherwise the result is whatever delete reports.
        if (copyFile == null || !copyFile.exists()) {
            Log.i(TAG, "copyFile is null or copyFile not exists");
            return false;
        }

        return copyFile.delete();
    }

    @Override
    public final File getCopyFile(Context ctx, RandomAccessFile sourceFile, long beginCopyPos, long endPos) {
        if (ctx == null || sourceFile == null) {
            Log.i(TAG, "context or sourceFile is null");
            return null;
        }

        if (beginCopyPos < 0 || endPos <= 0) {
            Log.i(TAG, "beginCopyPos or endPos is less than zero");
            return null;
        }

        if (beginCopyPos == endPos) {
            Log.i(TAG, "beginCopyPos equals to endPos");
            return null;
        }


        try {

            long sourceFileLength = sourceFile.length();
            // endPos may equal the length. For a 100-byte source, begin 0 and end 100 copies all
            // 100 bytes, but begin 100 is rejected.
            if (beginCopyPos >= sourceFileLength || endPos > sourceFileLength) {
                Log.i(TAG, "beginCopyPos or endPos larger than source length");
                return null;
            }

            //move to beginCopyPos;
            if (beginCopyPos > 0) {
                // Moves the caller's file pointer, and the copy loop below leaves it after the
                // last byte read.
                sourceFile.seek(beginCopyPos);
            }

            String destDir = getCacheDir(ctx);
            if (TextUtils.isEmpty(destDir)) {
                Log.i(TAG, "cannot get destdir for dest file");
                return null;
            }
            File dDir = new File(destDir);
            if (!dDir.exists() && !dDir.mkdirs()) return null;

            // The name is "dest_file_" plus the current millis, and any file already at that path
            // is deleted before writing.
            String destPath = destDir + "dest_file_" + System.currentTimeMillis();
            File test = new File(destPath);
            if (test.exists()) {
                test.delete();
            }

            long readCount = 0;
            long needReadCount = endPos - beginCopyPos;
            int maxBufleng = 1024 * 4;
            FileOutputStream fos = new FileOutputStream(destPath);
            byte[] buffer = new byte[maxBufleng];
            int realReadNum;
            int needWriteNum;

            // For a 10000-byte range, the chunks written are 4096, 4096, then 1808, since
            // getNextReadCount caps the last write even when read returned a full 4096. The loop
            // also ends early at end of file, leaving a shorter copy.
            while (readCount < needReadCount && (realReadNum = sourceFile.read(buffer)) != -1) {
                needWriteNum = Math.min(getNextReadCount(needReadCount, readCount, maxBufleng), realReadNum);
                fos.write(buffer, 0, needWriteNum);
                readCount += needWriteNum;
            }
            fos.flush();
            fos.close();

            return new File(destPath);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }

        return null;
    }

    /**
     * 获取下次读取字节数
     */
    private int getNextReadCount(long needCount, long readCount, int maxLength) {
        long res = needCount - readCount;
        return res >= maxLength ? maxLength : (int) res;
    }

    @Override
    public final boolean isShouldUpLoad(Context ctx, File copyFile) {
        if (copyFile == null) {
            Log.e(TAG, "文件策略检查，发现文件是null");
            return false;
        } else if (copyFile.length() <= 0) {
            Log.e(TAG, "文件策略检查，发现文件是空");
            return false;
        } else if (!copyFile.isFile()) {
            Log.e(TAG, "文件策略检查，发现不是一个文件");
            return false;
        } else if (!copyFile.canRead()) {
            Log.e(TAG, "文件策略检查，发现文件不可读");
            return false;
        }

        return true;
    }

    @Override
    public File getCopyFileWithName(Context ctx, String name, RandomAccessFile sourceFile, long beginCopyPos, long endPos) {
        if (ctx == null || sourceFile == null) {
            Log.i(TAG, "context or sourceFile is null");
            return null;
        }

        if (beginCopyPos < 0 || endPos <= 0) {
            Log.i(TAG, "beginCopyPos or endPos is less than zero");
            return null;
        }

        if (beginCopyPos == endPos) {
            Log.i(TAG, "beginCopyPos equals to endPos");
            return null;
        }

        if (TextUtils.isEmpty(name)) {
            Log.i(TAG, "name is empty");
            return null;
        }

        try {

            long sourceFileLength = sourceFile.length();
            if (beginCopyPos >= sourceFileLength || endPos > sourceFileLength) {
                Log.i(TAG, "beginCopyPos or endPos larger than source length");
                return null;
            }

            //move to beginCopyPos;
            if (beginCopyPos > 0) {
                sourceFile.seek(beginCopyPos);
            }

            String destDir = getCacheDir(ctx);
            if (TextUtils.isEmpty(destDir)) {
                Log.i(TAG, "cannot get destdir for dest file");
                return null;
            }
            File dDir = new File(destDir);
            if (!dDir.exists() && !dDir.mkdirs()) return null;

            String destPath = destDir + "dest_file_" + name + "_" + new Random().nextInt(10000) + System.currentTimeMillis();
            Log.i(TAG, "tempname = " + destPath);
            File test = new File(destPath);
            if (test.exists()) {
                test.delete();
            }

            long readCount = 0;
            long needReadCount = endPos - beginCopyPos;
            int maxBufleng = 1024 * 4;
            FileOutputStream fos = new FileOutputStream(destPath);
            byte[] buffer = new byte[maxBufleng];
            int realReadNum;
            int needWriteNum;

            while (readCount < needReadCount && (realReadNum = sourceFile.read(buffer)) != -1) {
                needWriteNum = Math.min(getNextReadCount(needReadCount, readCount, maxBufleng), realReadNum);
                fos.write(buffer, 0, needWriteNum);
                readCount += needWriteNum;
            }
            fos.flush();
            fos.close();

            return new File(destPath);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }

        return null;
    }


    /**
     * Both branches end with a file separator, so callers can append a file name directly.
     */
    private String getCacheDir(Context ctx) {
        String ret = getSDCardCacheDir(ctx);
        if (TextUtils.isEmpty(ret)) {
            ret = makesureFileSepInTheEnd(ctx.getCacheDir().getPath());
        }


        return ret;
    }

    private String getSDCardCacheDir(Context ctx) {
        String ret = "";
        // From API 8 on, the platform's external cache directory is used. Earlier versions build
        // the same path by hand, and only when external storage is mounted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            if (ctx.getExternalCacheDir() == null) {
                Log.i(TAG, "ctx.getExternalCacheDir() == null");
                return ret;
            } else {
                ret = makesureFileSepInTheEnd(ctx.getExternalCacheDir().getPath());
            }
        } else {
            if (!isSdCardExist()) {
                Log.i(TAG, "!isSdCardExist()");
                return ret;
            }

            ret = String.format(Locale.getDefault(), Environment.getExternalStorageDirectory() + "/Android/data/%s/cache/", ctx.getPackageName());
        }

        return ret;
    }

    //检测sd卡是否存在
    private boolean isSdCardExist() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * null or empty paths are returned unchanged.
     */
    private String makesureFileSepInTheEnd(String filePath) {
        if (!TextUtils.isEmpty(filePath) && !filePath.endsWith(File.separator)) {
            return filePath + File.separator;
        }

        return filePath;
    }
}
