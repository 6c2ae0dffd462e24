/*
 * Holds the measurements of one detected block. The setters each return the same instance, so a
 * caller can fill it in one chained expression starting from newInstance.
 */
package com.nd.sdp.anrmonitor.core.internal;

import com.nd.sdp.anrmonitor.core.bean.CpuRateState;

import java.util.ArrayList;

/**
 * One caught block: its wall and thread time, whether the CPU was busy, the CPU rates and the
 * sampled main-thread stacks.
 */
public class BlockInfo {
    public long timeCost;
    public long threadTimeCost;
    public long timeStart;
    public long timeEnd;
    public boolean cpuBusy;
    public CpuRateState cpuRateState;
    /**
     * Starts empty rather than null; setThreadStackEntries replaces it with whatever list is
     * passed, null included.
     */
    public ArrayList<String> threadStackEntries = new ArrayList<>();

    public static BlockInfo newInstance() {
        return new BlockInfo();
    }

    public BlockInfo setMainThreadTimeCost(long realTimeStart, long realTimeEnd, long threadTimeStart, long threadTimeEnd) {
        // Wall span; e.g. a start of 1000 and an end of 1800 give a timeCost of 800.
        timeCost = realTimeEnd - realTimeStart;
        // Span of the separate thread-time readings, kept beside the wall span so the two can be
        // compared.
        threadTimeCost = threadTimeEnd - threadTimeStart;
        timeStart = realTimeStart;
        timeEnd = realTimeEnd;
        return this;
    }

    public BlockInfo setCpuBusyFlag(boolean busy) {
        cpuBusy = busy;
        return this;
    }

    public BlockInfo setRecentCpuRate(CpuRateState state) {
        cpuRateState = state;
        return this;
    }

    public BlockInfo setThreadStackEntries(ArrayList<String> threadStackEntries) {
        // Stores the caller's list itself, so later changes to that list show here.
        this.threadStackEntries = threadStackEntries;
        return this;
    }
}
