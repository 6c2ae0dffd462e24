/*
 * Base for CPU samplers. It keeps time-keyed CPU readings and decides whether the CPU was busy
 * near the start of a block. Each subclass takes the samples and reports a reading.
 */
package com.nd.sdp.anrmonitor.core;

import com.nd.sdp.anrmonitor.core.bean.CpuRateState;

import java.util.LinkedHashMap;
import java.util.Map;

abstract class CpuSampler extends AbstractSampler {

    protected static final int MAX_ENTRY_COUNT = 10;

    /**
     * With a 1000 ms interval this is 1200 ms.
     */
    protected final int BUSY_TIME;

    /**
     * Keys are sample times in milliseconds, held in insertion order.
     */
    protected final LinkedHashMap<Long, CpuRateState> mCpuInfoEntries = new LinkedHashMap<>();

    public CpuSampler(long sampleInterval) {
        super(sampleInterval);
        // busyTime is 1.2 times the sample interval
        BUSY_TIME = (int)(mSampleInterval * 1.2f);
    }

    /**
     * 判断CPU是否繁忙
     */
    public boolean isCpuBusy(long running, long runnable) {
        // Example: interval 1000 and a block from 5000 to 7500 give a window of 4000 to 6000.
        // Samples at 4200 and 5600 are 1400 apart, which exceeds 1200, so the CPU counts as busy.
        boolean isCpuBusy = false;
        // Only checked when the duration exceeds the sample interval; busy if two samples near the start are more than BUSY_TIME apart
        if (runnable - running > mSampleInterval) {
            long start = running - mSampleInterval;
            long end = running + mSampleInterval;
            long lastTime = 0L;
            synchronized (mCpuInfoEntries) {
                for (Map.Entry<Long, CpuRateState> entry : mCpuInfoEntries.entrySet()) {
                    long time = entry.getKey();
                    if (start < time && time < end) {
                        if (lastTime != 0 && time - lastTime > BUSY_TIME) {
                            isCpuBusy = true;
                            break;
                        }
                        lastTime = time;
                    }
                }
            }
        }
        return isCpuBusy;
    }

    // 获取当前的CPU信息
    public abstract CpuRateState getCpuRateInfo();

}
