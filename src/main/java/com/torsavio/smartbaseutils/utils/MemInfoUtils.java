/*
 * Reads memory sizes from /proc/meminfo and converts its kilobyte figures to bytes; total memory
 * comes from DeviceUtils instead.
 */
package com.torsavio.smartbaseutils.utils;

import java.io.BufferedReader;
import java.io.FileReader;

/** Memory figures from /proc/meminfo, in bytes. */
public class MemInfoUtils {

    /** MemAvailable (or MemFree where the kernel has no MemAvailable); 0 when unreadable. */
    public static long getAvailableMemory() {
        long free = readKb("MemFree:");
        long available = readKb("MemAvailable:");
        // A missing MemAvailable reads as 0 and falls back to MemFree, so 2048 kB becomes 2097152
        // bytes.
        return (available > 0 ? available : free) * 1024;
    }

    public static long getTotalMemory() {
        return DeviceUtils.getTotalMemory();
    }

    static long readKb(String key) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192)) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(key)) {
                    // A line like "MemFree:  123456 kB" splits on whitespace into MemFree:, 123456
                    // and kB, so index 1 is the kilobyte figure.
                    return Long.parseLong(line.split("\\s+")[1]);
                }
            }
        } catch (Exception e) {
        }
        // Returned when the key is absent or the file cannot be read or parsed.
        return 0;
    }
}
