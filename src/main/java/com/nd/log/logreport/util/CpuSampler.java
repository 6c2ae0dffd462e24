/*
 * Estimates CPU load by reading kernel counters twice, 360 ms apart. readCpuStat fills a reused
 * two-slot array with system total and idle jiffies from /proc/stat, and getProcessCpuTime sums
 * this process's ticks from /proc/<pid>/stat. getCpuUsage turns the deltas into whole percentages
 * of the system total.
 */
package com.nd.log.logreport.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CpuSampler {
    public static int[] getCpuUsage() {
        // Slot 0 holds total jiffies and slot 1 idle jiffies; the first values are copied out
        // before the second read overwrites the array.
        long[] statTotal = new long[2];
        readCpuStat(statTotal);

        long total1 = statTotal[0];// 获取系统总CPU使用时间
        long idle1 = statTotal[1];// 获取系统总CPU空闲时间
        long cpu1 = getProcessCpuTime();// 获取自己应用程序CPU运行占用时间

        try {
            // Blocks the calling thread for the measuring window.
            Thread.sleep(360);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        readCpuStat(statTotal);

        long total2 = statTotal[0];// 获取系统总CPU使用时间
        long idle2 = statTotal[1];// 获取系统总CPU空闲时间
        long cpu2 = getProcessCpuTime();// 获取自己应用程序CPU运行占用时间
        long total = total2 - total1;
        long idle = idle2 - idle1;
        long cpu = cpu2 - cpu1;
        // Both results are percentages of the system-wide jiffy delta; if the two samples are
        // equal (or the stat file could not be read), total is zero and both are reported as 0.
        if (total == 0) {
            return new int[2];
        }
        // Example: total delta 200, idle 150, process 20 gives {(200-150)*100/200, 20*100/200} =
        // {25, 10}; integer division truncates.
        return new int[] { (int) ((total - idle) * 100L / total), (int) (cpu * 100L / total) };
    }

    public static long[] readCpuStat(long[] statTotal) {
        String[] cpuInfos = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            String load = in.readLine();
            in.close();
            cpuInfos = load.split(" ");// 首行为系统CPU总体时间统计
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            return statTotal;
        }
        // The cpu label is followed by two spaces, so splitting on single spaces leaves index 1
        // empty; indices 2 to 8 are user, nice, system, idle, iowait, irq and softirq, with idle
        // at 5.
        long total = Long.parseLong(cpuInfos[2]) + Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4])
                + Long.parseLong(cpuInfos[6]) + Long.parseLong(cpuInfos[5]) + Long.parseLong(cpuInfos[7])
                + Long.parseLong(cpuInfos[8]);// 计算系统总CPU使用时间
        statTotal[0] = total;
        statTotal[1] = Long.parseLong(cpuInfos[5]);
        return statTotal;
    }

    public static long getProcessCpuTime() {// 测量当前应用程序的CPU使用时间
        String[] cpuInfos = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/"
                    + android.os.Process.myPid() + "/stat")), 1000);
            String load = in.readLine();
            in.close();
            cpuInfos = load.split(" ");// 获取应用程序CPU运行占用时间

        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Fields 13 to 16 are utime, stime, cutime and cstime, in the same clock ticks as
        // /proc/stat.
        return Long.parseLong(cpuInfos[13]) + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
                + Long.parseLong(cpuInfos[16]);// 获取应用程序CPU运行占用时间
    }
}
