/*
 * Writes log files that, on activation, continue the most recently modified file in the log
 * directory rather than starting a new one, and zip then delete each file when its stream closes.
 * expandOutStream records the path being written, and closeStream and expandAppend both read it.
 * Each append rolls over when the byte count passes maxSize or the current file has disappeared:
 * the old file is closed and zipped, and createFile opens a new one. createFile also totals the
 * directory size and, above a cap, deletes the first zip-named files in comparator order.
 */
package com.nd.hy.androd.cache.log.appender;

import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nd.hy.androd.cache.log.model.FileInfo;
import com.nd.hy.androd.cache.log.model.FileInfoComparator;
import com.nd.hy.androd.cache.log.zip.ZipUtils;
import com.nd.hy.android.logger.core.LogMessage;
import com.nd.hy.android.logger.core.appender.impl.FileDateSizeAppender;
import com.nd.hy.android.logger.core.appender.stream.CountingOutputStream;
import com.nd.hy.android.logger.core.internal.InternalLogger;
import com.nd.hy.android.logger.core.util.LogConstants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomFileDateSizeAppender extends FileDateSizeAppender {
    private static final String TAG = CustomFileDateSizeAppender.class.getSimpleName();

    /**
     * Cap on total bytes under the log directory, 200 × 1024 × 1024 = 209,715,200 by default;
     * createFile prunes only when the total is strictly greater.
     */
    private long maxDirFileSize = 200 * 1024 * 1024L;
    /**
     * Number of zip-named files one pruning pass deletes; nothing is deleted unless more than this
     * many exist.
     */
    private int delFileCountThreshold = 3;

    private String curFilePath;

    @Override
    public boolean activateHandler() {
        // Without a file name there is no directory to scan, so the superclass activation runs
        // directly.
        if (!TextUtils.isEmpty(fileName)) {
            checkIsWhiteRoll();
            File file = new File(LogConstants.resolveFileName(fileName));
            file = file.getParentFile();
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                String latestFilePath = null;
                long lastModifiedTime = 0;
                for (int i = 0; i < files.length; i++) {
                    // Keeps the regular file with the newest timestamp; on ties the first one
                    // listed wins because the comparison is strict.
                    if (files[i].lastModified() > lastModifiedTime && files[i].isFile()) {
                        latestFilePath = files[i].getAbsolutePath();
                        lastModifiedTime = files[i].lastModified();
                    }
                }
                if (!TextUtils.isEmpty(latestFilePath)) {
                    try {
                        if (buffered) {
                            immediateFlush = false;
                        }
                        OutputStream outputStream = filePicker.openStream(latestFilePath, fileAppend);
                        if (null != outputStream) {
                            outputStream = buffered ? new BufferedOutputStream(outputStream, this.bufferSize)
                                    : outputStream;
                            // Passing through expandOutStream sets curFilePath to the reused file,
                            // so a later close zips that file.
                            outputStream = expandOutStream(latestFilePath, outputStream);
                            setOutStream(outputStream);
                        }
                        return true;
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }
        // Reached with no file name, an empty or unlistable directory, no regular file, or a
        // failed open.
        return super.activateHandler();
    }

    @Override
    public OutputStream expandOutStream(String fileName, OutputStream storeOutStream) {
        curFilePath = fileName;
        return super.expandOutStream(fileName, storeOutStream);
    }

    // 关闭流时压缩当前文件
    @Override
    public void closeStream() {
        // The stream is closed before zipping so the file holds every buffered byte; the file is
        // deleted only after ZipUtils.zip has run on it.
        super.closeStream();
        File file = new File(curFilePath);
        if (file.exists()) {
            ZipUtils.zip(curFilePath);
            file.delete();
        }
    }

    @Override
    public String createFile(String fileName, boolean append, boolean buffered, int bufferSize) throws IOException {
        // Pruning runs after the superclass creates the file; any exception in it is printed and
        // the created path is still returned.
        String createFile = super.createFile(fileName, append, buffered, bufferSize);
        File file = new File(createFile);
        if (file.exists()) {
            try {
                File parentDir = file.getParentFile();
                // 计算目录总大小
                long size = getFileSize(parentDir);
                if (size > maxDirFileSize) {
                    // 子文件清除
                    File files[] = parentDir.listFiles();
                    // Only names containing "zip" anywhere are collected; other files are not
                    // pruned here.
                    List<FileInfo> fileList = new ArrayList<FileInfo>();
                    for (File tempFile : files) {
                        if (tempFile.getName().contains("zip")) {
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.setFilePath(tempFile.getAbsolutePath());
                            fileInfo.setLastModifyTime(tempFile.lastModified());
                            fileList.add(fileInfo);
                        }
                    }
                    Collections.sort(fileList, new FileInfoComparator());
                    // Example: 5 zip files with threshold 3 deletes the first three in
                    // FileInfoComparator order; exactly 3 files deletes none.
                    if (delFileCountThreshold < fileList.size()) {
                        for (int i = 0; i < delFileCountThreshold; i++) {
                            new File(fileList.get(i).getFilePath()).delete();
                        }
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return createFile;
    }

    private long getFileSize(File folder) throws Exception {
        long foldersize = 0;
        File[] filelist = folder.listFiles();
        for (int i = 0; i < filelist.length; i++) {
            if (filelist[i].isDirectory()) {
                foldersize = foldersize + getFileSize(filelist[i]);
            } else {
                foldersize = foldersize + filelist[i].length();
            }
        }
        return foldersize;
    }

    @Override
    protected void expandAppend(LogMessage msgRecord, String formattedMessage) throws Exception {
        // The cast expects the out stream to be a CountingOutputStream, whose byte count drives
        // size-based rollover.
        final CountingOutputStream outputStream = (CountingOutputStream) getOutStream();
        if (outputStream != null) {
            // Closing first zips and deletes the current file; createFile then starts the next one
            // and may prune archives.
            if ((outputStream.getByteCount() > this.maxSize)
                    || (!TextUtils.isEmpty(curFilePath) && !new File(curFilePath).exists())) {
                closeStream();
                try {
                    // create new log file
                    createFile(fileName, fileAppend, buffered, bufferSize);
                } catch (IOException e) {
                    InternalLogger.error("File date size appender create file " + fileName + " failed.");
                }
            }
        }
    }

    /**
     * Only logs the names of regular files last modified more than 15 minutes ago; it also
     * replaces fileName with its resolved form, which activateHandler then uses.
     */
    private void checkIsWhiteRoll() {
        if (!TextUtils.isEmpty(fileName)) {
            // Cutoff is now minus 900,000 ms; a file modified 20 minutes ago gives a positive
            // difference and is logged.
            long whiteRollUpdateTime = System.currentTimeMillis() - 15 * 60 * 1000;
            fileName = LogConstants.resolveFileName(fileName);
            File file = new File(fileName);
            File parentFile = file.getParentFile();
            File[] files = parentFile.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    if (f.isFile()) {
                        long diffValue = whiteRollUpdateTime - f.lastModified();
                        if (diffValue > 0) {// 如果当前系统时间与文件最后更新时间相减值大于15分钟
                            Log.i(TAG, "uploadWhiteRollFile:" + f.getName());
                        }
                    }
                }
            }
        }
    }

    public long getMaxDirFileSize() {
        return maxDirFileSize;
    }

    public void setMaxDirFileSize(long maxDirFileSize) {
        this.maxDirFileSize = maxDirFileSize;
    }

    public int getDelFileCountThreshold() {
        return delFileCountThreshold;
    }

    public void setDelFileCountThreshold(int delFileCountThreshold) {
        this.delFileCountThreshold = delFileCountThreshold;
    }

}
