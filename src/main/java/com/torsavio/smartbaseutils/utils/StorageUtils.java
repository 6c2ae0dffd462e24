package com.torsavio.smartbaseutils.utils;

import android.os.StatFs;

/** Size of the file system holding a path, in bytes; 0 when the path cannot be read. */
public class StorageUtils {

    public static long getTotalSize(String path) {
        try {
            StatFs statFs = new StatFs(path);
            return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getAvailableSize(String path) {
        try {
            StatFs statFs = new StatFs(path);
            return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }
}
