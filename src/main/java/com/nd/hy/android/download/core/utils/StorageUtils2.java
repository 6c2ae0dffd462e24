/*
 * Static helpers that report external storage free space and mount state and sum file sizes on
 * disk.
 */
package com.nd.hy.android.download.core.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 存储工具类2 用于获取存储位置的信息
 */
@SuppressWarnings("unused")
public class StorageUtils2 {
    /**
     * 获得外存剩余空间
     *
     * @return 容量的字节数
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableStorageSize() {
        String directory = Environment.getExternalStorageDirectory().toString();
        long availableSize = 0;
        try {
            final StatFs stat = new StatFs(directory);
            // API 18 and later use the long getters. Older versions cast to long before
            // multiplying, so the product cannot overflow an int; e.g. 1,000,000 free blocks of
            // 4096 bytes give 4,096,000,000 bytes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableSize = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            } else {
                availableSize = (long) stat.getAvailableBlocks() * stat.getBlockSize();
            }
        } catch (RuntimeException ex) {
        }
        // Returns 0 when StatFs throws a RuntimeException.
        return availableSize;
    }

    /**
     * 外存是否挂载了
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 存储设备是否就绪
     */
    public static boolean isStorageReady() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取文件或文件夹（内容及子文件夹）的大小
     *
     * @param file 文件或文件夹
     * @return 文件的大小
     */
    public static long getFileSize(File file) {
        long size = 0;
        // Recursive: a directory's size is the sum over its entries, a missing path counts as 0,
        // and a plain file gives its length.
        if (file.exists()) {
            if (file.isDirectory()) {
                for (File subFile : file.listFiles()) {
                    size += getFileSize(subFile);
                }
            } else {
                size = file.length();
            }
        }
        return size;
    }

}
