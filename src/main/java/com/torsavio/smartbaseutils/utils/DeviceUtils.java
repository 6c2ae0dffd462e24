/*
 * Static helpers that read device identity, root state, memory and CPU count from Android
 * settings, Build fields, and files under /proc and /sys. Root state, total memory and CPU count
 * are computed on the first call and cached in static fields, where zero means not yet computed.
 * Later calls return the cached value for the life of the process.
 */
package com.torsavio.smartbaseutils.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public class DeviceUtils {
    private static long totalMemory = 0;
    private static int cpuCount = 0;

    @Deprecated
    public static String getDeviceSerial(final Context context) {
        // With a null context the prefix stays unknown. A null Android ID becomes the text null
        // when concatenated.
        String deviceSerial = "unknown";
        if (context != null) {
            deviceSerial = Settings.Secure.getString(context.getContentResolver(), "android_id");
        }
        String serial = "serial";
        try {
            serial = android.os.Build.SERIAL;
        } catch (Exception e) {
        }

        // The result is the Android ID followed directly by the serial, with no separator.
        return deviceSerial + serial;
    }

    public static String getDeviceId(Context context, boolean isMd5) {
        String uidStr = DeviceUtils.getDeviceSerial(context);
        StringBuffer sb4 = new StringBuffer();
        sb4.append(uidStr);
        sb4.append("/");
        sb4.append(Build.BRAND);
        sb4.append("/");
        sb4.append(android.os.Build.MODEL);
        sb4.append("/");
        sb4.append(android.os.Build.PRODUCT);
        sb4.append("/");
        sb4.append(android.os.Build.DEVICE);
        sb4.append("/");
        sb4.append(android.os.Build.MANUFACTURER);

        sb4.append("/");
        sb4.append(android.os.Build.ID);
        // When isMd5 is true the incremental build version is also hashed, so the id changes
        // whenever that version does.
        if (isMd5) {
            sb4.append("/");
            sb4.append(android.os.Build.VERSION.INCREMENTAL);
        }
        // Each half of the UUID is a 32-bit String hashCode widened to long, so a negative hash
        // such as -1 fills its half with f digits. Equal inputs always give the same id.
        uidStr = new UUID(sb4.toString().hashCode(), DeviceUtils.getDeviceSerial(context).hashCode()).toString();
        return uidStr;
    }

    /**
     * Cached root result: 0 means not yet checked, 1 means rooted, -1 means not rooted.
     */
    static int rootState = 0;

    public static boolean isRooted() {
        if (rootState == 0) {
            if (hasSuInFixedPaths() || hasSuInPathEnv()) {
                rootState = 1;

                return true;
            } else
                rootState = -1;

            return false;
        }
        return rootState == 1;
    }

    private static boolean hasSuInFixedPaths() {
        // An su file counts only if it exists and is executable. Any exception ends the search
        // with false.
        String[] suSearchPaths = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
        try {
            for (int i = 0; i < suSearchPaths.length; i++) {
                File f = new File(suSearchPaths[i] + "su");
                if (f != null && f.exists()) {
                    if (f.canExecute()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    private static boolean hasSuInPathEnv() {
        List<String> pathDirs = getPathDirectories();
        try {
            for (int i = 0; i < pathDirs.size(); i++) {
                File f = new File(pathDirs.get(i), "su");
                System.out.println("f.getAbsolutePath():" + f.getAbsolutePath());
                if (f != null && f.exists() && f.canExecute()) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }


    private static List<String> getPathDirectories() {
        // Splits PATH on colons; for example, /sbin:/system/bin gives two directories.
        List<String> pathDirs = Arrays.asList(System.getenv("PATH").split(":"));
        return pathDirs;
    }

    public static long getAvailableMemory(Context context) {
        if (context != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null && memoryInfo != null) {
                activityManager.getMemoryInfo(memoryInfo);
            }
            // A null context gives 1. With no ActivityManager the fresh MemoryInfo is never
            // filled, so its availMem of 0 is returned.
            return memoryInfo != null ? memoryInfo.availMem : 1;
        }

        return 1;
    }


    public static long getTotalMemory() {
        if (totalMemory == 0) {
            FileReader fileReader = null;
            long initial_memory = -1;
            try {
                fileReader = new FileReader("/proc/meminfo");
                BufferedReader reader = new BufferedReader(fileReader, 8192);
                // Only the first line is read. For example, MemTotal: 3882000 kB splits into
                // MemTotal:, 3882000 and kB, so parts[1] is the size in kilobytes.
                String firstLine = reader.readLine();
                if (firstLine != null) {

                    String[] parts = firstLine.split("\\s+");
                    initial_memory = Integer.valueOf(parts[1]);
                }

                reader.close();

            } catch (IOException e) {

                Log.e("DeviceUtils", "getTotalMemory exception = ", e);

            } finally {
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException e) {
                        Log.e("DeviceUtils", "close localFileReader exception = ", e);
                    }
                }
            }

            // Kilobytes become bytes, so 3882000 gives 3975168000. If the file couldn't be read
            // the value stays -1 and the result is -1024, which is non-zero and so stays cached.
            totalMemory = initial_memory * 1024;

        }
        return totalMemory;
    }

    /**
     * 获取CPU个数
     *
     * @return CPU个数
     */
    public static int getCpuCount() {
        if (cpuCount == 0) {
            try {
                class CpuFileFilter implements FileFilter {
                    @Override
                    public boolean accept(File pathname) {
                        // Matches cpu followed by a single digit, so cpu0 through cpu9 count while
                        // cpufreq and cpuidle don't.
                        return Pattern.matches("cpu[0-9]", pathname.getName());
                    }
                }
                // An unreadable directory makes listFiles return null, and the resulting exception
                // sets 1. With no matches the count stays 0 and is recomputed on the next call.
                cpuCount = new File("/sys/devices/system/cpu/").listFiles(new CpuFileFilter()).length;
            } catch (Exception e) {
                //预防各种因素导致的获取为0
                cpuCount = 1;
            }
        }
        return cpuCount;
    }

}
