// Stand-in for the Gensee live/VOD SDK's GenseeLog (vendor SDK, not served by any registry): only the
// members the app calls. Writes to android.util.Log.
package com.gensee.utils;

import android.util.Log;

public class GenseeLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
