/*
 * Reports whether the running device matches a fixed list of device codes or model names, or has
 * "TCL" anywhere in either string.
 */
package com.nd.hy.android.video.format;

import android.os.Build;

public class DeviceChecker {

    private static final String[] problemDevices = {"mx3","A788t","EOS_lte","hwmt7"};
    private static final String[] problemModels = {"TCL S838M"};

    public static boolean isProblemDevice() {
        String device = Build.DEVICE;
        String model = Build.MODEL;
        for (String d : problemDevices) {
            // Each entry matches the raw value or its lowercased form, so a device "MX3" matches
            // "mx3", while "A788t" matches only when the value is exactly that.
            if (d.equals(device) || d.equals(device.toLowerCase())) {
                return true;
            }
        }
        for (String m : problemModels) {
            if (m.equals(model) || m.equals(model.toLowerCase())) {
                return true;
            }
        }
        return device.contains("TCL") || model.contains("TCL");
    }
}
