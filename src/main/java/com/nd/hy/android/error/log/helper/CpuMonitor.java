package com.nd.hy.android.error.log.helper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CpuMonitor {


    /**
     * Samples the cpu counters twice, 360 ms apart, and returns
     * {overall cpu usage in percent, this process's cpu usage in percent}.
     */
    public static int[] sampleUsage(){
        long[] cpuStat = new long[2];
        cpuStat=readCpuStat(cpuStat);
        long user1=cpuStat[0];
        long idle1=cpuStat[1];
        long pSyst1 = readProcessTicks();
        try{
            Thread.sleep(360);
        }catch (Exception e){
            e.printStackTrace();
        }
        cpuStat=readCpuStat(cpuStat);
        long user2=cpuStat[0];
        long idle2=cpuStat[1];
        long pSyst2 = readProcessTicks();
        // The first field of /proc/stat counts all ticks, so the change in it is the length of the
        // sampling window; a zero window throws ArithmeticException in the division below.
        long overall = user2 - user1;
        // Busy ticks are the window minus the idle ticks spent in it; with 300 total and 240 idle,
        // 60 are busy and overall usage is 20.
        long system = overall - (idle2 - idle1);
        // Both figures are scaled against the same system-wide tick count, so the process share is
        // a percentage of every core together.
        return new int[]{(int)(system*100/overall),(int)((pSyst2-pSyst1)*100/overall)};
    }


    /**
     * Fills the given array with {total cpu ticks, idle ticks} from /proc/stat and returns it.
     */
    public static long[] readCpuStat(long[] cpuStat) {
        String[] toks = null;
        try{
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")),1000);
            String cpuLine = in.readLine();
            in.close();

            toks = cpuLine.split(" ");
            /*
                01 - user: normal processes executing in user mode
                02 - nice: niced processes executing in user mode
                03 - system: processes executing in kernel mode
                04 - idle: twiddling thumbs
                05 - iowait: waiting for I/O to complete
                06 - irq: servicing interrupts
                07 - softirq: servicing softirqs
                08 - steal: operating system running in a virtualized environment
                09 - guest: virtual cpu running another operating system
             */
        }catch (IOException e){
            e.printStackTrace();
        }
        // The cpu line starts with "cpu" and two spaces, so splitting on one space leaves an empty
        // token at index 1 and user sits at index 2, making index 5 idle.
        long idle1 = Long.parseLong(toks[5]);

        // Adds user, nice, system, idle, iowait, irq and softirq; steal and guest are left out. A
        // failed read leaves toks null and throws here.
        long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                + Long.parseLong(toks[6]) + Long.parseLong(toks[5])
                + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

        cpuStat[0]=cpu1;
        cpuStat[1]=idle1;
        return cpuStat;
    }

    /**
     * Sums utime, stime, cutime and cstime of the current process.
     */
    public static long readProcessTicks() {
        String[] toks=null;
        try{
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/"+String.valueOf(android.os.Process.myPid())+"/stat")),1000);
            String sline=in.readLine();
            in.close();
            toks = sline.split(" ");
        }catch (IOException e){
            e.printStackTrace();
        }
        // Indexes 13 to 16 hold utime, stime, cutime and cstime only while the process name in
        // field 2 has no spaces, because the split is on single spaces.
        return Long.parseLong(toks[13])+Long.parseLong(toks[14])+Long.parseLong(toks[15])+Long.parseLong(toks[16]);
    }
}
