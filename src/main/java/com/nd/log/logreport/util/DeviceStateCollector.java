/*
 * Builds a DeviceStateMessage snapshot by filling its fields one by one from the memory, battery,
 * CPU, network, carrier, location, DNS and IP readers.
 */
package com.nd.log.logreport.util;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nd.log.logreport.model.DeviceStateMessage;
import com.nd.log.logreport.monitor.BatteryMonitor;
import com.nd.log.logreport.monitor.LocationMonitor;
import com.nd.log.logreport.monitor.NetworkMonitor;

public class DeviceStateCollector {
    public static DeviceStateMessage collect(Context context) {
        DeviceStateMessage msg = new DeviceStateMessage();
        // All reads share one try block, so an exception stops the remaining reads: fields already
        // set are kept, the rest stay at their defaults, and a message is still returned.
        try {
            msg.memory = MemoryMonitor.getMemory(context);
            msg.battery = BatteryMonitor.getInstance().getBattery();
            // Takes at least 360 ms, because CpuSampler sleeps between its two samples.
            int[] cpuState = CpuSampler.getCpuUsage();
            msg.cpuTotal = cpuState[0];
            msg.cpuProcess = cpuState[1];
            msg.network = NetworkMonitor.getInstance().getNetwork(context);
            msg.carrier = NetworkMonitor.getInstance().getCarrier(context);
            msg.location = LocationMonitor.getInstance().getLocation();
            msg.dns = NetworkMonitor.getInstance().getDns();
            msg.ip = NetworkMonitor.getInstance().getIp();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return msg;
    }
}
