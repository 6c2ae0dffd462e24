/*
 * A lazily created singleton that registers itself for battery broadcasts on start and unregisters
 * on stop, the registered flag making repeat calls do nothing. Because ACTION_BATTERY_CHANGED is
 * sticky, registerReceiver returns the last broadcast at once, so the charge is known right after
 * start; later broadcasts update it through onReceive.
 */
package com.nd.log.logreport.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Keeps the last battery charge (percent) from ACTION_BATTERY_CHANGED while started.
 */
public class BatteryMonitor extends BroadcastReceiver {
    private static BatteryMonitor instance;

    private float battery;
    private boolean registered;

    public static synchronized BatteryMonitor getInstance() {
        if (instance == null) {
            instance = new BatteryMonitor();
        }
        return instance;
    }

    private BatteryMonitor() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        update(intent);
    }

    private void update(Intent intent) {
        if (intent != null && Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            // A missing level counts as 0 and a missing scale as 100.
            int level = intent.getIntExtra("level", 0);
            int scale = intent.getIntExtra("scale", 100);
            // The charge is level over scale as a percent: level 45 of scale 50 gives 90.0. A
            // scale of 0 or less keeps the old value.
            if (scale > 0) {
                battery = 100.0f * level / scale;
            }
        }
    }

    public void start(Context context) {
        if (registered) return;
        try {
            // registered is set only when registering did not throw, so a failed start can be
            // tried again.
            update(context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
            registered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop(Context context) {
        if (!registered) return;
        // Cleared before unregistering, so a failed unregister still counts as stopped.
        registered = false;
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 until the first battery broadcast has been read.
     */
    public float getBattery() {
        return battery;
    }
}
