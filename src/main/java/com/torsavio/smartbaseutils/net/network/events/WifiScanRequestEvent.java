/*
 * Bus event posted after each Wi-Fi signal-strength broadcast; it carries only a context.
 */
package com.torsavio.smartbaseutils.net.network.events;

import android.content.Context;

public final class WifiScanRequestEvent {
    private Context context;

    public WifiScanRequestEvent(Context context) {
        this.context = context;
    }
}
