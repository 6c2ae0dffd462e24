package com.torsavio.smartbaseutils.utils;

/** Free memory of the device at the moment of the call. */
public class MemoryUtils {

    /** Bytes the system still has available, from /proc/meminfo. */
    public static long getFreeMemory() {
        return MemInfoUtils.getAvailableMemory();
    }
}
