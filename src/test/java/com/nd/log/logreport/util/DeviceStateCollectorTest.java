package com.nd.log.logreport.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.hy.up91.android.edu.AppChain;
import com.nd.hy.androd.cache.log.CacheLogger;
import com.nd.hy.androd.cache.log.model.DbDataBean;
import com.nd.hy.androd.cache.log.zip.JsonSerializer;
import com.nd.log.logreport.model.DeviceStateMessage;
import com.nd.log.logreport.model.NetworkType;
import com.raizlabs.android.dbflow.sql.language.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

/**
 * Device state for the log report, from the app's start: the init chain starts the
 * battery and network monitors and the cache log; a play-log record carries the snapshot with the
 * battery charge the monitor received.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceStateCollectorTest {

    @Test
    public void playLogRecordCarriesTheDeviceState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppChain.initServicesAndAccount(app);
        // the CPU sampler reads /proc/<pid>/stat: give the app this JVM's pid
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra("level", 45);
        battery.putExtra("scale", 50);
        app.sendBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();

        // what the video's PlayLogPlugin logs when playback starts
        CacheLogger.getInstance().log(1, "play");

        List<DbDataBean> rows = null;
        for (int i = 0; i < 400 && (rows == null || rows.isEmpty()); i++) {
            Thread.sleep(50);
            rows = new Select().from(DbDataBean.class).queryList();
        }
        assertEquals(1, rows.size());
        DeviceStateMessage state = JsonSerializer.fromJson(rows.get(0).getDeviceStateMessage(), DeviceStateMessage.class);
        assertEquals(90.0f, state.battery, 0.01f);
        assertNotNull(NetworkType.valueOf(state.network));
        assertEquals("0.0,0.0", state.location);
    }
}
