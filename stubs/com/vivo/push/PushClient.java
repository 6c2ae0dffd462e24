// Stand-in for the vivo push SDK, which no registry serves. Plain stand-in: turning push on or off
// answers state 0 at once; there is no registration id.
package com.vivo.push;

import android.content.Context;

public class PushClient {
    private static PushClient sInstance;

    public static synchronized PushClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushClient();
        }
        return sInstance;
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) listener.onStateChanged(0);
    }

    public void turnOffPush(IPushActionListener listener) {
        if (listener != null) listener.onStateChanged(0);
    }

    public String getRegId() {
        return null;
    }
}
