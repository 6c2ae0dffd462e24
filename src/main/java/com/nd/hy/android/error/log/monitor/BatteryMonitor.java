/*
 * Keeps the last reported battery charge as a percentage, using one shared receiver for
 * battery-changed broadcasts. Callers get the instance and call register with a Context, after
 * which onReceive updates batteryLevel. They read the value through getBatteryLevel and call
 * unregister to stop. The registered flag stops repeated register calls from adding the receiver
 * twice.
 */
package com.nd.hy.android.error.log.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BatteryMonitor extends BroadcastReceiver {

    private static BatteryMonitor instance;

    /**
     * 手机当前电量百分比
     */
    private float batteryLevel;

    private boolean registered;

    public static BatteryMonitor getInstance() {
        if (instance == null) {
            instance = new BatteryMonitor();
        }
        return instance;
    }

    private BatteryMonitor() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            int level = intent.getIntExtra("level", 0);
            int scale = intent.getIntExtra("scale", 0);
            // Scales the raw level by the reported scale into a percentage; for example level 45
            // with scale 50 gives 100 * 45 / 50 = 90.0.
            batteryLevel = 100.0f * level / scale;
        }
    }

    public void register(Context context) {
        if (registered) return;
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        try {
            context.registerReceiver(this, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        registered = true;
    }

    public void unregister(Context context) {
        registered = false;
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float getBatteryLevel() {
        return batteryLevel;
    }

}
