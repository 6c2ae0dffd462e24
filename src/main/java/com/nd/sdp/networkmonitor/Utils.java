package com.nd.sdp.networkmonitor;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.nd.sdp.networkmonitor.greendao.OperatorInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Helpers of the HTTP monitor: host of a URL, stack text of a failure, the Pinpoint trace headers
 * and the device's operator.
 */
public class Utils {
    private static final Random RANDOM = new Random();

    public static String getHost(String url) {
        try {
            String host = Uri.parse(url).getHost();
            return host == null ? "" : host;
        } catch (Exception e) {
            return "";
        }
    }

    public static String convertExceptionStack(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** A new trace id for one request: 32 hex digits. */
    public static String getPinpoint_TraceID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getPinpoint_SpanID() {
        return String.valueOf(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    /** The Pinpoint-ProxyApp header value: the send time and the (URL-encoded) app name. */
    public static String getPinpoint_ProxyApp(String appName) {
        return "t=" + System.currentTimeMillis() + " app=" + appName;
    }

    /** The operator the device is on, or null when there is none (no SIM, no telephony). */
    public static List<OperatorInfo> getOperators(Context context) {
        List<OperatorInfo> list = new ArrayList<>();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && !TextUtils.isEmpty(tm.getNetworkOperator())) {
                list.add(new OperatorInfo(tm.getNetworkOperatorName(), tm.getNetworkOperator()));
            }
        } catch (Exception e) {
            // no telephony: no operator
        }
        return list.isEmpty() ? null : list;
    }
}
