/*
 * Stand-in for the Huawei push SDK (a vendor jar no registry serves). Push is a device service that
 * can't run here: asking for a token gets none.
 */
package com.huawei.android.pushagent.api;

import android.content.Context;

public class PushManager {

    public static void requestToken(Context context) {
    }
}
