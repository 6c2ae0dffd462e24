// Stand-in for MobTools' DeviceHelper (part of the ShareSDK vendor SDK, not served by any
// registry): only the members the app calls. The IP address is the loopback address.
package com.mob.tools.utils;

import android.content.Context;

public class DeviceHelper {

    private static DeviceHelper instance;

    public static synchronized DeviceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceHelper();
        }
        return instance;
    }

    public String getIPAddress() {
        return "127.0.0.1";
    }
}
