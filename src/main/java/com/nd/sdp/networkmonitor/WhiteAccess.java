package com.nd.sdp.networkmonitor;

import android.content.Context;
import android.text.TextUtils;

import com.nd.apm.PlutoApmConfig;

/**
 * Decides whether a finished request is stored: requests without a URL and the monitor's own
 * traffic to the APM server are not.
 */
public class WhiteAccess {
    public static boolean pass(Context context, PlutoApmConfig config, String url, int statusCode) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (config != null && !TextUtils.isEmpty(config.getServerHost()) && url.startsWith(config.getServerHost())) {
            return false;
        }
        return true;
    }
}
