/*
 * Measures storage space and directory sizes, formats byte counts as short B/K/M/G strings,
 * empties cache directories, and finds storage volume paths. Free and total space come from StatFs
 * block counts multiplied by block size. The target is either the primary external storage
 * directory or a given path that must exist first. Directory usage is a recursive sum of file
 * lengths, and the cache-size and formatted-usage helpers share it. Volume discovery calls
 * StorageManager and StorageVolume methods by reflection and picks a volume by its removability
 * and its total size.
 */
package com.nd.hy.android.hermes.assist.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 存储统计工具类
 */
public class StoreUtil {
    private StoreUtil() {

    }

    /**
     * 获取可用的存储空间 Byte
     *
     * @return
     */
    public static long getAvalialeSize() {
        File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
        StatFs stat = new StatFs(path.getPath());
        // Both StatFs counts are stored in long variables before they are multiplied, so the byte
        // product is computed in 64 bits and does not wrap for large volumes.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * SD卡可用空间是否大于200M
     *
     * @return
     */
    public static boolean isAvalialeSizeEnough() {
        // 200 * 1024 * 1024 is 209,715,200 bytes. The test is strictly greater, so exactly that
        // much free space counts as not enough.
        return getAvalialeSize() > 200 * 1024 * 1024;
    }

    /**
     * 扣除指定的空间后可用的存储空间 Byte
     *
     * @return
     */
    public static long getAvalialeSize(long takeUpSize) {
        long availaleSize = getAvalialeSize() - takeUpSize;
        // Clamps at zero, e.g. 100 MB free minus a 150 MB reservation returns 0 rather than a
        // negative size.
        return availaleSize >= 0 ? availaleSize : 0;
    }

    /**
     * 获取可用的存储空间 格式化("B", "K", "M", "G")
     *
     * @return
     */
    public static String getAvailaleSizeFormat() {
        return formatSize2Str(getAvalialeSize());
    }

    /**
     * 获取可用的存储空间 格式化("B", "K", "M", "G")
     *
     * @param takeUpSize 扣除占用的空间
     * @return
     */
    public static String getAvailaleSizeFormat(long takeUpSize) {
        long availaleSize = getAvalialeSize() - takeUpSize;
        return formatSize2Str(availaleSize < 0 ? 0 : availaleSize);
    }

    /**
     * 获取内部存储总空间
     *
     * @return
     */
    public static long getTotalSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // 获取数据块的总数量
        long totalBlocks = stat.getBlockCount();
        // 获取单个数据块的大小（byte）
        long blockSize = stat.getBlockSize();
        return totalBlocks * blockSize;
    }

    /**
     * 获取指定路径所在空间的总大小
     *
     * @param path
     * @return
     */
    public static long getTotalSize(String path) {
        // A missing path returns 0 before any StatFs is built.
        if (!fileIsExists(path)) {
            return 0;
        }
        StatFs stat = new StatFs(path);
        long totalBlocks = stat.getBlockCount();
        long blockSize = stat.getBlockSize();
        return totalBlocks * blockSize;
    }

    /***
     * 获取制定路径总大小，已格式化("B", "K", "M", "G")
     *
     * @param path
     * @return
     */
    public static String getTotalSizeFormat(String path) {
        return formatSize2Str(getTotalSize(path));
    }

    /**
     * 获取制定路径有效空间
     *
     * @param path
     * @return
     */
    public static long getAvalialeSize(String path) {
        if (!fileIsExists(path)) {
            return 0;
        }
        StatFs stat = new StatFs(path);
        long availableBlocks = stat.getAvailableBlocks();
        long blockSize = stat.getBlockSize();
        return availableBlocks * blockSize;
    }

    /***
     * 获取制定路径有效空间，已格式化("B", "K", "M", "G")
     *
     * @param path
     * @return
     */
    public static String getAvalialeSizeFormat(String path) {
        return formatSize2Str(getAvalialeSize(path));
    }

    /**
     * 获取内部存储总空间 格式化("B", "K", "M", "G")
     *
     * @return
     */
    public static String getTotalSizeFormat() {
        return formatSize2Str(getTotalSize());
    }

    /**
     * 获取目录已使用的存储空间
     *
     * @return
     */
    public static long getUsedSize(File f) {
        // Plain files and missing paths return 0, so only the contents below a directory are
        // summed, recursing into each subdirectory.
        if (!f.isDirectory()) {
            return 0;
        }
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getUsedSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }

    /**
     * 获取目录已使用的存储空间，已格式化
     *
     * @return
     */
    public static String getUsedSizeStr(File f) {
        long storeages = getUsedSize(f);
        return formatSize2Str(storeages);
    }

    /**
     * 清除目录下的文件
     */
    public static void cleanFilesByDirectory(File directory) {
        // Only files are deleted, at every depth, so the directory tree itself stays in place. A
        // null or missing argument does nothing, and a plain file passed as the argument is
        // deleted directly.
        if (directory != null && directory.exists()) {
            if (directory.isFile()) {
                directory.delete();
                return;
            }
            File[] innerFileArray = directory.listFiles();
            for (File f : innerFileArray) {
                if (f.isFile()) {
                    f.delete();
                } else {
                    cleanFilesByDirectory(f);
                }
            }
        }
    }

    /**
     * 清除当前缓存文件
     */
    public static void cleanCacheDirectory(Context context) {
        cleanFilesByDirectory(context.getCacheDir());
        // getExternalCacheDir may return null, which cleanFilesByDirectory ignores.
        cleanFilesByDirectory(context.getExternalCacheDir());
        if (SdCardUtil.hasSdCard()) {
            cleanFilesByDirectory(new File(SdCardUtil.getExternalCacheDirectory()));
        }
    }

    /**
     * 获取当前缓存文件大小
     */
    public static long getCacheDirSize(Context context) {
        long size = 0;
        if (context.getCacheDir() != null) {
            size += getUsedSize(context.getCacheDir());
        }
        if (context.getExternalCacheDir() != null) {
            size += getUsedSize(context.getExternalCacheDir());
        }
        // An IllegalStateException from SdCardUtil is swallowed, which leaves the total as the sum
        // of the two context cache directories.
        try {
            if (SdCardUtil.getExternalCacheDirectory() != null) {
                size += getUsedSize(new File(SdCardUtil.getExternalCacheDirectory()));
            }
        } catch (IllegalStateException e) {
            // 外部存储未挂载时不统计该目录
        }
        return size;
    }

    /**
     * 判断SD卡是否存在
     *
     * @return
     */
    public static boolean isSDCardReady() {
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * 将long 类型的byte 内存大小转换为String
     *
     * @param bytes
     * @return
     */
    public static String formatSize2Str(double bytes) {
        // Units are binary. B and K print no decimals, and M and G print one, e.g. 1536 gives 2K
        // (1.5 rounded half up) and 1,572,864 gives 1.5M. Negative input lands in the B branch,
        // and the final else is reached only for NaN. The default locale decides the decimal
        // separator.
        if (bytes < 1024) { // bytes
            return String.format("%.0fB", bytes);
        } else if (bytes >= 1024 && bytes < 1024 * 1024) { // kb
            return String.format("%.0fK", bytes / 1024);
        } else if (bytes >= 1024 * 1024 && bytes < 1024 * 1024 * 1024) { // M
            // b
            return String.format("%.1fM", bytes / (1024 * 1024L));
        } else if (bytes >= 1024 * 1024 * 1024) { // gb
            return String.format("%.1fG", bytes / (1024 * 1024 * 1024L));
        } else {
            return String.format("%.1f bytes", bytes);
        }
    }

    /**
     * Uses the same unit thresholds, but shows one decimal unless the scaled value is 1000 or
     * more, which prints as a whole number. For example, 1,000,000 bytes gives 976.6K, 1,048,000
     * gives 1023K and 1000 gives 1000B.
     */
    public static String formatSizeStr(double bytes) {
        String result = "0";
        String sizeString = "";
        float size = 0;
        if (bytes < 1024) { // bytes
            size = (float) bytes;
            sizeString = "B";
        }
        if (bytes >= 1024 && bytes < 1024 * 1024) { // kb
            size = (float) bytes / 1024;
            sizeString = "K";
        }
        if (bytes >= 1024 * 1024 && bytes < 1024 * 1024 * 1024) { // M b
            size = (float) bytes / (1024 * 1024L);
            sizeString = "M";
        }
        if (bytes >= 1024 * 1024 * 1024) { // gb
            size = (float) bytes / (1024 * 1024 * 1024L);
            sizeString = "G";
        }
        if (size >= 1000) {
            result = String.format("%d", (long) size) + sizeString;
        } else {
            result = String.format("%.1f", size) + sizeString;
        }
        return result;
    }

    public static String formatSize2Str(String str) {
        double bytes = 0;
        try {
            // Null or non-numeric text leaves bytes at 0, so the result is 0B.
            bytes = Double.valueOf(str);
        } catch (Exception e) {

        }
        return formatSize2Str(bytes);
    }

    /**
     * 判断文件是否存在
     *
     * @param path
     * @return
     */
    public static boolean fileIsExists(String path) {
        try {
            // new File(null) throws NullPointerException, which the catch turns into false.
            File f = new File(path);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * 获取内置sdcard路径
     */
    public static String getInnerSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 获取指定类型（可移除/不可移除）SD卡路径
     *
     * @param isRemoveableType
     *            true：可移除SD卡路径；false：不可移除SD卡路径
     * @return
     */
    public static String getStoragePath(final Context context, boolean isRemoveableType) {
        String targetPath = null;

        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        try {
            // getVolumeList and the StorageVolume accessors are reached by reflection. Any lookup
            // or invocation failure is printed and leaves targetPath null.
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");

            Object result = getVolumeList.invoke(storageManager);
            for (int i = 0; i < Array.getLength(result); i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);

                // Nonexistent paths report a total of 0 and are passed over. The loop stops at the
                // first acceptable volume.
                if (isRemoveableType == removable && getTotalSize(path) > 0) {
                    targetPath = path;
                    break;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return targetPath;
    }

    /**
     * 获取缓存可存放文件的路径集合
     *
     * @param context
     * @return
     */
    public static List<String> getStoragePaths(final Context context) {
        List<String> paths = new ArrayList<>();
        if (getStoragePath(context, false) != null) {
            // getStoragePath runs its reflective scan a second time here to fetch the value just
            // tested.
            paths.add(getStoragePath(context, false));
        }
        // On API 19 and above, the second entry of getExternalCacheDirs is used, which is the app
        // cache directory on a secondary volume. Older releases fall back to the removable volume
        // root found by reflection. The list holds at most two paths.
        if (Build.VERSION.SDK_INT >= 19) {
            File[] files = context.getExternalCacheDirs();
            if (files != null && files.length > 1 && files[1] != null) {
                paths.add(files[1].getAbsolutePath());
            }
        } else {
            if (getStoragePath(context, true) != null) {
                paths.add(getStoragePath(context, true));
            }
        }
        return paths;
    }
}
