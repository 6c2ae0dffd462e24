// Stand-in for Umeng analytics (not served by any registry): keeps the events and page views in
// memory instead of sending them.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    /** Each event as "id" or "id {k=v}"; pages as "start:name" / "end:name". */
    public static final List<String> events = new ArrayList<>();
    public static final List<String> pages = new ArrayList<>();

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        events.add(eventId + " " + map);
    }

    public static void onPageStart(String page) {
        pages.add("start:" + page);
    }

    public static void onPageEnd(String page) {
        pages.add("end:" + page);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void reportError(Context context, String error) {
        events.add("error " + error);
    }

    public static void reportError(Context context, Throwable error) {
        events.add("error " + error);
    }
}
