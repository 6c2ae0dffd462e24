/*
 * Fetches service notices from the server and shows them in two ways: as a blocking dialog for
 * display type 1, and as page-top text for display type 2. queryExceptionNotifications stores the
 * fetched list in the static sNotifications. showDialogNotification and getPageTopNotification
 * read that list, so both yield nothing until a query has succeeded. Both apply needShow's status,
 * terminal and time-window checks. The shown dialog is tracked through sWeakReference so that
 * dismissDialogNotification can close it from elsewhere.
 */
package com.nd.hy.android.hermes.assist.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.model.Notification;
import com.nd.hy.android.hermes.assist.service.api.AppClient;
import com.nd.hy.android.hermes.assist.view.adactivty.AdvertisementActivity;
import com.nd.hy.android.hermes.assist.view.fragment.WithLinkDialogFragment;
import com.nd.hy.android.hermes.frame.HermesApp;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.http.log.util.LoginChecker;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 异常通知的工具类
 */
public class ExceptionNotificationUtils {

    /**
     * Terminal code of this app, sent with the query and searched for in each notice's terminal
     * string.
     */
    private static final int TERMINAL = 1;
    private static List<Notification> sNotifications;
    private static WeakReference<WithLinkDialogFragment> sWeakReference;

    /**
     * 查询前线异常通知列表
     */
    public static void queryExceptionNotifications(final Context context, final boolean silent) {
        // When offline or logged out, the call does nothing and any previously stored list stays
        // in place.
        if (!CommonUtils.isNetworkConnected(AppContextHolder.getContext()) ||
            !LoginChecker.isUserLoggedIn()) {
            return;
        }
        //调用接口，查询列表
        PackageManager manager = AppContextUtils.getContext().getPackageManager();
        String packageName = AppContextUtils.getContext().getPackageName();
        // Stays "0" if the package lookup fails, so the request still goes out.
        String versionCode = "0";
        try {
            versionCode = String.valueOf(manager.getPackageInfo(packageName, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The request runs on the IO scheduler, and its result is delivered on the main thread,
        // where the dialog is then shown.
        AppClient.INSTANCE.getApi().getExceptionNotifications(
                TERMINAL,
                versionCode
        ).subscribeOn(
                rx.schedulers.Schedulers.io()
        ).observeOn(
                rx.android.schedulers.AndroidSchedulers.mainThread()
        ).subscribe(notifications -> {
                    // Replaces the whole list, so a dialog notice removed by an earlier show can
                    // come back if the server returns it again.
                    sNotifications = notifications;
                    // Silent mode only caches the list; a later showDialogNotification call shows
                    // the dialog.
                    if (silent) {
                        return;
                    }
                    showDialogNotification(context);
                },
                throwable -> {
                    // Failures are only logged, and sNotifications keeps its old value.
                    Log.d("ExceptionNotification", String.valueOf(throwable.getMessage()));
                });
    }

    /**
     * 显示通知弹窗
     *
     * @param context 上下文，需为FragmentActivity才会显示
     */
    public static void showDialogNotification(final Context context) {
        if (sNotifications == null || sNotifications.isEmpty()) {
            return;
        }
        //查找TYPE为1的通知
        Notification dialogNotification = null;
        // There is no break, so the last type-1 notice wins: for types [1, 2, 1] the third is
        // chosen.
        for (Notification notification : sNotifications) {
            if (notification.getDisplayType() == 1) {
                dialogNotification = notification;
            }
        }
        // Past this check the notice is taken off the list whatever happens next. Failing needShow
        // or lacking a usable activity still uses it up until a new query.
        if (dialogNotification == null) {
            return;
        }
        //将TYPE为1的通知从列表中移除
        sNotifications.remove(dialogNotification);
        //检查是否需要显示通知
        if (!needShow(dialogNotification)) {
            return;
        }
        FragmentActivity activity = null;
        // A context that is not a live FragmentActivity ends the call here, after the notice has
        // already been removed.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Final copies so the dialog factory and the button callbacks can capture them.
        final Notification notificationCopy = dialogNotification;
        final FragmentActivity activityCopy = activity;
        // The fragment is built by this factory and tagged with the notice id as a string.
        DialogHelper.showDialog(
                activity.getSupportFragmentManager(),
                () -> {
                    WithLinkDialogFragment fragment = WithLinkDialogFragment.newInstance(
                            "公告",
                            notificationCopy.getContentSpanned(),
                            TextUtils.isEmpty(notificationCopy.getUrl()),
                            "继续学习",
                            "等会再来"
                    );
                    fragment.setCallback(
                            new WithLinkDialogFragment.WithLinkCallback() {
                                @Override
                                public void onLeftBtnCallBack() {
                                    // Closes the dialog and drops the tracked reference, so a
                                    // later dismissDialogNotification does nothing.
                                    fragment.dismissAllowingStateLoss();
                                    if (sWeakReference != null) {
                                        sWeakReference.clear();
                                    }
                                }

                                @Override
                                public void onRightBtnCallBack() {
                                    // Clears the reference, then ends the whole app via
                                    // HermesApp.terminate.
                                    if (sWeakReference != null) {
                                        sWeakReference.clear();
                                    }
                                    //结束app
                                    HermesApp.terminate();
                                }

                                @Override
                                public void onContentClickCallBack() {
                                    String url = notificationCopy.getUrl();
                                    // Only URLs starting with "http" (which also matches https)
                                    // open the web page; any other URL leaves the dialog up.
                                    if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
                                        return;
                                    }
                                    //跳转到webView界面
                                    Intent intent = new Intent(activityCopy, AdvertisementActivity.class);
                                    intent.putExtra("title", "服务故障");
                                    intent.putExtra("url", url);
                                    activityCopy.startActivity(intent);
                                    fragment.dismissAllowingStateLoss();
                                }
                            }
                    );
                    // Held weakly so the static field does not keep the fragment alive on its own.
                    sWeakReference = new WeakReference<>(fragment);
                    // Back presses and outside taps cannot close the dialog; one of the buttons
                    // must be used.
                    fragment.setNotCancelable(true);
                    return fragment;
                },
                String.valueOf(dialogNotification.getId())
        );
    }

    /**
     * 隐藏通知弹窗
     */
    public static void dismissDialogNotification() {
        if (sWeakReference == null) {
            return;
        }
        // Returns quietly when no dialog was shown or the fragment has already been collected.
        WithLinkDialogFragment fragment = sWeakReference.get();
        if (fragment == null) {
            return;
        }
        sWeakReference.clear();
        fragment.dismissAllowingStateLoss();
    }

    /**
     * 检查消息是否应该显示，规则： 1、状态为正常显示 2、显示终端包含前线 3、当前系统时间在显示时间段内
     *
     * @param notification 待检查的通知
     * @return 需要显示返回true，否则false
     */
    private static boolean needShow(final Notification notification) {
        // All three rules must hold and are checked in order with early exit; the terminal rule is
        // a substring test, so a terminal string such as "1,2" passes.
        boolean needShow;
        //状态正常
        needShow = notification.getStatus() == 1;
        if (!needShow) {
            return false;
        }
        //显示终端包含前线
        needShow = notification.getTerminal().contains(String.valueOf(TERMINAL));
        if (!needShow) {
            return false;
        }
        //当前系统时间在显示时间段内
        long beginTime = DateUtil.formatLong(notification.getBeginTime());
        long endTime = DateUtil.formatLong(notification.getEndTime());
        long currentTime = AssistSession.getInstance().getServerTime();
        // The window excludes both ends and uses server time: with begin 1000 and end 2000, a
        // current time of 1500 shows the notice, but 1000 or 2000 does not.
        if (beginTime >= currentTime || endTime <= currentTime) {
            needShow = false;
        }
        return needShow;
    }

    /**
     * 获取页面顶部异常通知
     *
     * @return 需要显示的通知内容，没有则返回null
     */
    public static String getPageTopNotification() {
        if (sNotifications == null || sNotifications.isEmpty()) {
            return null;
        }
        //查找TYPE为2的通知
        Notification topNotification = null;
        // Unlike the dialog path, the type-2 notice stays in the list, so every call returns the
        // same text while it passes needShow. The last type-2 entry wins.
        for (Notification notification : sNotifications) {
            if (notification.getDisplayType() == 2) {
                topNotification = notification;
            }
        }
        if (topNotification == null) {
            return null;
        }
        //检查是否需要显示通知
        if (!needShow(topNotification)) {
            return null;
        }
        return topNotification.getContent();
    }
}
