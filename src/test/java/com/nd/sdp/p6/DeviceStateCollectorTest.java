package com.nd.sdp.p6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

import com.nd.log.logreport.model.DeviceStateMessage;
import com.nd.log.logreport.model.NetworkType;
import com.nd.log.logreport.monitor.BatteryMonitor;
import com.nd.log.logreport.util.DeviceStateCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * Job 10 (device state for the log report): the snapshot holds the battery level the monitor
 * received, the network type and location text.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceStateCollectorTest {

    @Test
    public void snapshotCarriesBatteryNetworkAndLocation() {
        Context context = RuntimeEnvironment.getApplication();
        // the CPU sampler reads /proc/<pid>/stat: give the app this JVM's pid
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        BatteryMonitor.getInstance().start(context);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra("level", 45);
        battery.putExtra("scale", 50);
        BatteryMonitor.getInstance().onReceive(context, battery);

        DeviceStateMessage msg = DeviceStateCollector.collect(context);

        assertEquals(90.0f, msg.battery, 0.01f);
        assertNotNull(NetworkType.valueOf(msg.network));
        assertEquals("0.0,0.0", msg.location);
        BatteryMonitor.getInstance().stop(context);
    }
}
