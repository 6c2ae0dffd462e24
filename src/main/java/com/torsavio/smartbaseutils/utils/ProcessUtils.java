/*
 * Reads the current process name from /proc and compares it with the package name to tell whether
 * code runs in the app's main process.
 */
package com.torsavio.smartbaseutils.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ProcessUtils {
    public static String getProcessName(int pid) {
        String processName;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            // cmdline holds NUL-separated arguments. trim strips every character up to space,
            // including the NUL padding, which leaves the name.
            processName = in.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            // Any failure, such as a missing /proc entry, is printed and null is returned; the
            // reader is closed on both paths.
            return processName;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static boolean isMainProcess(Context context) {
        String packageName = ProcessUtils.getPackageName2(context);
        String mprocessName = ProcessUtils.getProcessName(android.os.Process.myPid());
        // A null process name counts as the main process, so a failed lookup answers true.
        boolean isTureMainProcess = mprocessName == null || mprocessName.equals(packageName);
        return isTureMainProcess;
    }

    public static String getPackageName2(Context context) {
        return context != null ? context.getApplicationContext().getPackageName() : "";
    }

}
