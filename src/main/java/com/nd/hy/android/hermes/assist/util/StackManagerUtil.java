/*
 * Keeps static registries of open screens so they can be finished in bulk later: two lists hold
 * general screens of two base types and a third holds login screens. Each push registers the
 * screen through a weak reference, so the registry does not keep a finished screen in memory. The
 * two general pushes also record which list was pushed last, and getTopActivtiy reads that marker
 * to pick a list and return its newest entry. cleanLoginPage and clearAllActivitys finish every
 * referent that is still live, then empty their lists.
 */
package com.nd.hy.android.hermes.assist.util;

import android.content.Context;

import com.nd.hy.android.hermes.assist.view.base.AssistActivity;
import com.nd.hy.android.hermes.assist.view.base.RxBaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity栈管理工具类
 */
public class StackManagerUtil {
    private static List<WeakReference<AssistActivity>> activityList    = new ArrayList<>();
    private static List<WeakReference<RxBaseActivity>> rxBaseActivityList    = new ArrayList<>();
    private static List<WeakReference<RxBaseActivity>> loginPageRef    = new ArrayList<>();
    /**
     * Null until a pushAssistActivity overload runs; while it is null, getTopActivtiy reads the
     * RxBaseActivity list.
     */
    private static String sTopActivityType;

    public static void pushAssistActivity(AssistActivity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(new WeakReference<>(activity));
        }
        sTopActivityType = "AssistActivity";
    }

    public static void pushAssistActivity(RxBaseActivity activity) {
        if (!rxBaseActivityList.contains(activity)) {
            rxBaseActivityList.add(new WeakReference<>(activity));
        }
        sTopActivityType = "RxBaseActivity";
    }

    public static void pushLoginActivity(RxBaseActivity activity) {
        if (!loginPageRef.contains(activity)) {
            loginPageRef.add(new WeakReference<>(activity));
        }
    }

    public static void cleanLoginPage() {
        for (WeakReference<RxBaseActivity> item : loginPageRef) {
            if ((item != null) && (item.get() != null)) {
                item.get().finish();
            }
        }
        loginPageRef.clear();
    }

    public static void clearAllActivitys() {
        for (WeakReference<AssistActivity> item : activityList) {
            if ((item != null) && (item.get() != null)) {
                item.get().finish();
            }
        }
        for (WeakReference<RxBaseActivity> item : rxBaseActivityList) {
            if ((item != null) && (item.get() != null)) {
                item.get().finish();
            }
        }
        activityList.clear();
        rxBaseActivityList.clear();
    }

    /**
     * Throws IndexOutOfBoundsException when the chosen list is empty, as it is after
     * clearAllActivitys. Returns null once the newest entry's screen has been garbage collected.
     */
    public static Context getTopActivtiy() {
        if ("AssistActivity".equals(sTopActivityType)) {
            return activityList.get(activityList.size() - 1).get();
        }
        return rxBaseActivityList.get(rxBaseActivityList.size() - 1).get();
    }

}
