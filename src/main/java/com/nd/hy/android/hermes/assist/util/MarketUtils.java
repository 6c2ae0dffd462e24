/*
 * Decides when to ask the user to rate the app in an app store, and reports the outcome to a
 * server. openApp must run first: it binds sharedPrefCache to a per-user preference file, starts
 * fetching the stored rating record and updates the daily open count. The record arrives in
 * sAppMarketEvaluateVo from an io-scheduler callback, so needShow and showDialog see whatever has
 * arrived so far. updateEvaluateRecord posts a new record and then refetches it, which keeps that
 * cached copy current.
 */
package com.nd.hy.android.hermes.assist.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.model.AppMarketEvaluateCreateVO;
import com.nd.hy.android.hermes.assist.model.AppMarketEvaluateVo;
import com.nd.hy.android.hermes.assist.service.api.AppClient;
import com.nd.hy.android.hermes.assist.view.fragment.CommonDialogFragment;
import com.nd.hy.android.hermes.assist.view.fragment.MarketEvaluateDialog;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用市场评论 utils
 *
 * @see com.nd.hy.android.hermes.assist.view.fragment.MarketEvaluateDialog
 */
public class MarketUtils {

    private static final String TAG = "MarketUtils";

    public static final String ENTRY_BOOK_EVALUATION = "ENTRY_BOOK_EVALUATION";
    public static final String ENTRY_COURSE_EVALUATION = "ENTRY_COURSE_EVALUATION";
    public static final String ENTRY_END_REFRESH = "ENTRY_END_REFRESH";
    public static final String ENTRY_END_LAST_REFRESH = "ENTRY_END_LAST_REFRESH";

    /**
     * Long literals keep these products in long: 30 * 24 * 3600 * 1000 = 2,592,000,000, which is
     * above the int maximum of 2,147,483,647.
     */
    private static final long ONE_DAY = 24l * 3600 * 1000;
    private static final long TWO_DAY = 2l * 24 * 3600 * 1000;
    private static final long ONE_MONTH = 30l * 24 * 3600 * 1000;

    /**
     * Last record fetched by getEvaluateHistory; it is null until a fetch succeeds and is replaced
     * on each later success.
     */
    private static AppMarketEvaluateVo sAppMarketEvaluateVo;
    /**
     * Per-user preference file, assigned only in openApp; getTimesOpenAppInOneWeek reads it
     * directly, so openApp must have run first.
     */
    private static SharedPreferences sharedPrefCache;
    private static final String KEY_LAST_OPEN_APP_TIME = "KEY_LAST_OPEN_APP_TIME";
    private static final String KEY_COUNT_OPEN_APP = "KEY_COUNT_OPEN_APP";
    private static final String KEY_CANCEL_EVALUATE = "KEY_CANCEL_EVALUATE";

    /**
     * When needShow is true, the dialog receives the entry string under the argument key "ENTRY".
     */
    public static void showDialog(FragmentManager manager, String entry) {
        if (!MarketUtils.needShow()) {
            return;
        }
        DialogHelper.show(manager, () -> {
            MarketEvaluateDialog dialog = new MarketEvaluateDialog();
            Bundle bundle = new Bundle();
            bundle.putString("ENTRY", entry);
            dialog.setArguments(bundle);
            return dialog;
        }, "");
    }

    /**
     * 不能直接跳转到应用市场提示框
     *
     * @param manager
     */
    public static void showUnableJumpDialog(FragmentManager manager) {
        DialogHelper.show(manager, new DialogHelper.DialogBuilder<DialogFragment>() {
            @Override
            public DialogFragment build() {
                return CommonDialogFragment.newInstance("提示", "当前环境无法直接跳转到应用商店，请自行前往应用商店评论。", "", "知道了");
            }
        }, "");
    }

    /**
     * 启动应用市场
     *
     * @param context
     */
    public static void launchAppDetail(Context context) {
        try {
            // The record is posted with operate type 1 before the store opens, so it is sent even
            // when startActivity then throws, for example when no activity handles market URIs.
            updateEvaluateRecord(false);
            Uri uri = Uri.parse("market://details?id=" + AppInfo.getPackageName(context));
            Intent itMarket = new Intent(Intent.ACTION_VIEW, uri);
            itMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(itMarket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否需要显示评价框
     *
     * @return
     */
    public static boolean needShow() {

        // 如果没有评价记录，显示
        if (null == sAppMarketEvaluateVo) {
            // A null record also covers the time before the first fetch finishes, so the prompt
            // can show before the server has answered.
            Log.d(TAG, "没有评价记录");
            return true;
        }

        // 如果已评价过，不显示
        if (sAppMarketEvaluateVo.getOperateType() == 1) {
            Log.d(TAG, "已评价过不再评价");
            return false;
        }

        // 如果一个月内放弃过评价，不显示
        String createTime = sAppMarketEvaluateVo.getCreateTime();
        Log.d(TAG, "createTime = " + createTime);
        // Any operate type other than 1 reaches this age check. Example: a record created 10 days
        // ago gives realTime 864,000,000 ms, below ONE_MONTH, so the method returns false; after
        // 31 days it is 2,678,400,000 ms and it returns true.
        long lastCancelTime = TimeUtil.parseJavaServerTime(createTime);
        long currentServerTime = System.currentTimeMillis();
        Log.d(TAG, "上次放弃评价时间 = " + lastCancelTime);
        Log.d(TAG, "当前服务器时间 = " + currentServerTime);
        long realTime = currentServerTime - lastCancelTime;
        Log.d(TAG, "距离上次放弃时间 = " + realTime);
        if (realTime < ONE_MONTH) {
            Log.d(TAG, "距离上次放弃评价不足一个月");
            return false;
        }
        Log.d(TAG, "距离上次放弃评价超过一个月");
        return true;
    }

    /**
     * 是否安装应用市场
     *
     * @param context
     * @return
     */
    public static boolean hasInstallAppStore(Context context) {
        // True when at least one installed activity answers a market details URI; getMarketApps
        // returns an empty list, not null, when nothing matches.
        ArrayList<String> marketApps = getMarketApps(context);
        return marketApps == null || marketApps.isEmpty() ? false : true;
    }

    private static ArrayList<String> getMarketApps(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        if (context == null) return list;
        // Probes with a market URI whose id is empty, so any store that registers for the market
        // scheme is counted.
        Intent it = new Intent();
        it.setAction(Intent.ACTION_VIEW);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        it.setData(Uri.parse("market://details?id="));
        PackageManager manager = context.getPackageManager();

        List<ResolveInfo> infos = manager.queryIntentActivities(it, 0);
        if (infos == null || infos.size() == 0) {
            return list;
        }
        int size = infos.size();
        for (int i = 0; i < size; i++) {
            String pkgName = "";
            try {
                pkgName = infos.get(i).activityInfo.packageName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(pkgName)) {
                continue;
            }
            list.add(pkgName);
        }
        return list;

    }

    /**
     * 更新评价记录
     *
     * @param isAbort
     */
    public static void updateEvaluateRecord(boolean isAbort) {
        AppMarketEvaluateCreateVO createVo = new AppMarketEvaluateCreateVO();
        // Not aborting writes operate type 1, which needShow treats as already rated; aborting
        // writes 2, which needShow puts through the one-month wait.
        createVo.setOperateType(isAbort ? 2 : 1);
        createVo.setPackageName(AppInfo.getPackageName(AppContextHolder.getContext()));
        createVo.setTerminal(1);
        createVo.setVersion(AppInfo.getAppVersionName(AppContextHolder.getContext()));

        // Runs on the io scheduler; on success the record is refetched so sAppMarketEvaluateVo
        // reflects this change, and failures are only printed.
        AppClient.INSTANCE.getJavaApi()
                .createEvaluateRecord(createVo)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(aVoid -> getEvaluateHistory(),
                        e -> e.printStackTrace());
    }

    /**
     * 一天内第一次打开app计一次，每天最多加一次，连续意思就是2天会重新计算
     */
    public static void openApp() {
        // The preference file name includes the current user id, so each account keeps its own
        // open count and timestamp.
        String userId = String.valueOf(AssistModule.INSTANCE.getUserState().getUserId());
        String sharPrefCacheName = "APP_MARKET_EVALUATE_" + userId;
        sharedPrefCache = AppContextHolder.getContext().getSharedPreferences(sharPrefCacheName, Context.MODE_PRIVATE);

        getEvaluateHistory();
        int countOpenApp = 0;
        long lastOpenTime = sharedPrefCache.getLong(KEY_LAST_OPEN_APP_TIME, 0);
        if (lastOpenTime == 0) {
            Log.d(TAG, "首次打开app");
            countOpenApp = 1;
        } else {
            // Example: a last counted open 36 hours ago falls in the one-to-two-day window and
            // adds 1; 12 hours ago returns early; 3 days ago restarts at 1. The early return
            // leaves the timestamp untouched, so the window is measured from the last counted
            // open.
            if (System.currentTimeMillis() - lastOpenTime <= TWO_DAY &&
                    System.currentTimeMillis() - lastOpenTime > ONE_DAY) {
                countOpenApp = sharedPrefCache.getInt(KEY_COUNT_OPEN_APP, 0) + 1;
                Log.d(TAG, "一周内累计打开app 次数 = " + countOpenApp);
            } else if (System.currentTimeMillis() - lastOpenTime <= ONE_DAY) {
                Log.d(TAG, "距离上次打开不到一天，不处理");
                return;
            } else if (System.currentTimeMillis() - lastOpenTime > TWO_DAY) {
                Log.d(TAG, "距离上次打开超过两天天，重新计数");
                countOpenApp = 1;
            }
        }
        SharedPreferences.Editor editor = sharedPrefCache.edit();
        editor.putInt(KEY_COUNT_OPEN_APP, countOpenApp);
        editor.putLong(KEY_LAST_OPEN_APP_TIME, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * 一周内打开 app 次数
     *
     * @return
     */
    public static int getTimesOpenAppInOneWeek() {
        // Needs openApp to have assigned sharedPrefCache in this process.
        return sharedPrefCache.getInt(KEY_COUNT_OPEN_APP, 0);
    }

    /**
     * 获取评论记录
     */
    private static void getEvaluateHistory() {
        // Sends terminal value 1 with this app's package name and version name, the same values
        // updateEvaluateRecord posts; a failed fetch keeps the previous cached record.
        AppClient.INSTANCE.getJavaApi()
                .getEvaluateRecord(1,
                        AppInfo.getPackageName(AppContextHolder.getContext()),
                        AppInfo.getAppVersionName(AppContextHolder.getContext()))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(appMarketEvaluateVo -> {
                            sAppMarketEvaluateVo = appMarketEvaluateVo;
                        },
                        throwable -> {
                            throwable.printStackTrace();
                        });
    }
}
