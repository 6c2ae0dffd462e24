/*
 * Shows a message in a dialog, reports it as read, and checks whether a message end date is more
 * than a week old. showMessageDialog first starts the read report, then builds a link dialog whose
 * callbacks dismiss it, open the message list, or open the message's web link. The report runs on
 * an IO thread and its result and any error are ignored, so the dialog never waits for it or
 * depends on it.
 */
package com.hy.up91.android.edu.service;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.hy.up91.android.edu.base.BaseEntry;
import com.hy.up91.android.edu.service.api.AppClient;
import com.hy.up91.android.edu.service.model.Message;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.hermes.assist.view.adactivty.AdvertisementActivity;
import com.nd.hy.android.hermes.assist.view.base.AssistActivity;
import com.nd.hy.android.hermes.assist.view.fragment.WithLinkDialogFragment;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up591.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;


/**
 * 消息通知
 */
public class MessageNotifier {
    public static void showMessageDialog(final AssistActivity activity, final Message.MessageItem item) {
        // A missing or finishing activity has no usable fragment manager, so nothing is shown and
        // the message is not reported as read.
        if (activity == null || activity.isFinishing()) return;
        reportMessageRead(item);
        DialogHelper.showDialog(activity.getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
            @Override
            public DialogFragment build() {
                String content = item.getContent();
                String label = AppContextHolder.getString(R.string.i_know);
                // The third argument is true when the message has no URL; the left button uses the
                // i_know string and the right one is labelled to view more.
                final WithLinkDialogFragment withLinkDialogFragment = WithLinkDialogFragment.newInstance("通知", item.getContentSpanned(), TextUtils.isEmpty(item.getUrl()), label, "查看更多");
                withLinkDialogFragment.setCallback(new WithLinkDialogFragment.WithLinkCallback() {
                    @Override
                    public void onLeftBtnCallBack() {
                        withLinkDialogFragment.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onRightBtnCallBack() {
                        activity.nav().setTarget(com.hy.up91.android.edu.view.activity.MyMsgActivity.class).start();
                    }

                    @Override
                    public void onContentClickCallBack() {
                        String url = item.getUrl();
                        // Only links starting with http are opened, in the advertisement web
                        // screen with a message-detail title; any other content click, including
                        // one on a message with no URL, leaves the dialog open and does nothing.
                        if(!TextUtils.isEmpty(url) &&  url.startsWith("http")){          // 跳转URL
                            Bundle bundle = new Bundle();
                            bundle.putString("title", AppContextHolder.getString(R.string.message_detail));
                            bundle.putString("url", url);
                            activity.nav().setExtras(bundle).setTarget(AdvertisementActivity.class).start();
                            withLinkDialogFragment.dismissAllowingStateLoss();
                        }
                    }
                });

                return withLinkDialogFragment;
            }
        }, "DOWNLOAD_DIALOG");
    }

    /**
     * 阅读消息上报接口
     */
    private static void reportMessageRead(final Message.MessageItem item) {
        rx.Observable.defer(new rx.functions.Func0<rx.Observable<BaseEntry<Boolean>>>() {
            @Override
            public rx.Observable<BaseEntry<Boolean>> call() {
                // defer makes the markMessageRead call happen at subscription, so it runs on the
                // IO scheduler set below rather than on the caller's thread.
                return rx.Observable.just(AppClient.INSTANCE.getApi().markMessageRead(2, item.getId()));
            }
        })
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new rx.functions.Action1<BaseEntry<Boolean>>() {
            @Override
            public void call(BaseEntry<Boolean> booleanBaseEntry) {
                // success
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // do nothing
            }
        });
    }

    /**
     * 给定日期是否已过去7天以上
     */
    public static boolean isOlderThanSevenDays(String endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        try {
            long date = sdf.parse(endTime).getTime();
            // Whole days since midnight of the parsed date, truncated by integer division: a date
            // 8 days and 1 hour ago gives 8 and returns true, while one 7 days and 23 hours ago
            // gives 7 and returns false. A string that does not match yyyy.MM.dd is logged and
            // treated as not old.
            long days =  (System.currentTimeMillis() - date) / 1000 / 60 / 60 / 24;
            if (days > 7) return true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

}
