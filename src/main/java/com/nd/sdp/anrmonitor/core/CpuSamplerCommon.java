/*
 * Samples CPU use by reading the first line of /proc/stat and of this process's /proc/<pid>/stat
 * on each doSample call. parse turns the change since the previous reading into percentages and
 * stores them in a bounded map keyed by timestamp. getCpuRateInfo returns the highest reading
 * held. start clears the previous readings, so the first sample after it only sets a baseline.
 */
package com.nd.sdp.anrmonitor.core;

import com.nd.apm.ApmLogger;
import com.nd.sdp.anrmonitor.core.bean.CpuRateState;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CpuSamplerCommon extends CpuSampler {

    private static final String TAG = "CpuSamplerCommon";
    private static final int BUFFER_SIZE = 1024;
    // Own entries, separate from the ones declared in CpuSampler
    private final LinkedHashMap<Long, CpuRateState> mCpuInfoEntries = new LinkedHashMap<>();
    /**
     * The process id is looked up on the first sample and then cached.
     */
    private int mPid = 0;

    // values from the previous /proc/stat sample
    private long mUserLast = 0;
    private long mSystemLast = 0;
    private long mIdleLast = 0;
    private long mIoWaitLast = 0;
    private long mTotalLast = 0;
    // Application CPU time from the previous sample
    private long mAppCpuTimeLast = 0;

    public CpuSamplerCommon(long sampleInterval) {
        super(sampleInterval);
    }

    @Override
    public void start() {
        super.start();
        reset();
    }

    @Override
    void doSample() {
        ApmLogger.logVerbose("CpuSamplerCommon doSample");

        BufferedReader cpuReader = null;
        BufferedReader pidReader = null;
        try {
            // The first line of /proc/stat is the aggregate line for all CPUs.
            cpuReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), BUFFER_SIZE);
            String cpuRateInfo = cpuReader.readLine();
            // An empty line has too few fields, so parse returns without recording a sample.
            if (cpuRateInfo == null) {
                cpuRateInfo = "";
            }
            if (mPid == 0) {
                mPid = android.os.Process.myPid();
            }
            pidReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + mPid + "/stat")), BUFFER_SIZE);
            String pidCpuRateInfo = pidReader.readLine();
            if (pidCpuRateInfo == null) {
                pidCpuRateInfo = "";
            }
            parse(cpuRateInfo, pidCpuRateInfo);
        } catch (Throwable throwable) {
            ApmLogger.logVerbose("doSample: " + (throwable != null ? throwable.getMessage() : ""));
        } finally {
            try {
                if (cpuReader != null) {
                    cpuReader.close();
                }
                if (pidReader != null) {
                    pidReader.close();
                }
            } catch (final IOException e) {
                ApmLogger.logVerbose("doSample: " + (e != null ? e.getMessage() : ""));
            }
        }

    }

    /**
     * 遍历获取所属采样时间段内 cpu 最高的点
     */
    @Override
    public CpuRateState getCpuRateInfo() {
        // Returns the stored instance with the highest cpu value; on a tie the earlier entry wins.
        // If no entry exceeds the new empty state, that empty state is returned.
        CpuRateState max = new CpuRateState();
        if (mCpuInfoEntries != null) {
            synchronized (mCpuInfoEntries) {
                for (Map.Entry<Long, CpuRateState> entry : mCpuInfoEntries.entrySet()) {
                    CpuRateState cur = entry.getValue();
                    if(max.getCpu() < cur.getCpu()){
                        max = cur;
                    }
                }
            }
        }
        return max;
    }

    /**
     * Resets the content of the last snapshot
     */
    private void reset() {
        mUserLast = 0;
        mSystemLast = 0;
        mIdleLast = 0;
        mIoWaitLast = 0;
        mTotalLast = 0;
        mAppCpuTimeLast = 0;
    }

    private void parse(String cpuRate, String pidCpuRate) {
        // The aggregate line begins "cpu" followed by two spaces, so index 1 is empty. Indices 2
        // to 8 hold user, nice, system, idle, iowait, irq and softirq.
        String[] cpuInfoArray = cpuRate.split(" ");
        if (cpuInfoArray.length < 9) {
            return;
        }
        long user = Long.parseLong(cpuInfoArray[2]);
        long nice = Long.parseLong(cpuInfoArray[3]);
        long system = Long.parseLong(cpuInfoArray[4]);
        long idle = Long.parseLong(cpuInfoArray[5]);
        long ioWait = Long.parseLong(cpuInfoArray[6]);
        long total = user + nice + system + idle + ioWait +
                Long.parseLong(cpuInfoArray[7])
                + Long.parseLong(cpuInfoArray[8]);

        String[] pidCpuInfoArray = pidCpuRate.split(" ");
        if (pidCpuInfoArray.length < 17) {
            return;
        }

        // Zero-based fields 13 to 16 of the process stat line are utime, stime, cutime and cstime,
        // summed as the app's CPU time.
        long appCpuTime = Long.parseLong(pidCpuInfoArray[13]) + Long.parseLong(pidCpuInfoArray[14])
                + Long.parseLong(pidCpuInfoArray[15]) + Long.parseLong(pidCpuInfoArray[16]);

        // Right after a reset only a baseline is stored. Percentages need two readings.
        if (mTotalLast != 0) {
            long idleTime = idle - mIdleLast;
            long totalTime = total - mTotalLast;
            CpuRateState cpuRateState = new CpuRateState();
            // Example: a total delta of 1000 jiffies with an idle delta of 600 gives
            // (1000-600)*100/1000 = 40. Integer division truncates. A zero total delta throws,
            // doSample catches it, and the baseline is not updated.
            cpuRateState.setCpu((totalTime - idleTime) * 100L / totalTime);
            cpuRateState.setApp((appCpuTime - mAppCpuTimeLast) * 100L / totalTime);
            cpuRateState.setUser((user - mUserLast) * 100L / totalTime);
            cpuRateState.setSystem((system - mSystemLast) * 100L / totalTime);
            cpuRateState.setIoWait((ioWait - mIoWaitLast) * 100L / totalTime);
            synchronized (mCpuInfoEntries) {
                mCpuInfoEntries.put(System.currentTimeMillis(), cpuRateState);
                // Insertion order makes the first entry the oldest. Removing it after each put
                // keeps at most ten readings.
                if (mCpuInfoEntries.size() > MAX_ENTRY_COUNT) {
                    Iterator<Map.Entry<Long, CpuRateState> > iterator = mCpuInfoEntries.entrySet().iterator();
                    if (iterator.hasNext()) {
                        Map.Entry<Long, CpuRateState> next = iterator.next();
                        Long key = next.getKey();
                        mCpuInfoEntries.remove(key);
                    }
                }
            }
        }
        // The baseline moves forward only after a reading parses fully.
        mUserLast = user;
        mSystemLast = system;
        mIdleLast = idle;
        mIoWaitLast = ioWait;
        mTotalLast = total;
        mAppCpuTimeLast = appCpuTime;
    }
}
