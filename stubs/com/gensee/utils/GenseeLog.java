// Stand-in for the Gensee live/VOD SDK's GenseeLog (vendor SDK, not served by any registry): only the
// members the app calls. Writes to android.util.Log.
package com.gensee.utils;

import android.content.Context;
import android.util.Log;

import com.gensee.common.ServiceType;

public class GenseeLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** The SDK's diagnostic log report: the stand-in sends nothing and answers what it would report. */
    public static String reportDiagonse(Context context, String time, ServiceType serviceType, boolean withLog) {
        return "diagnose " + time + " " + serviceType;
    }
}
