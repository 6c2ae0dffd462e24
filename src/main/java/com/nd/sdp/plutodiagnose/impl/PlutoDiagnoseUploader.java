/*
 * Sends a diagnosis text as a report through ExceptionReporter.reportImmediate on a background
 * scheduler and shows the outcome as a toast on the main thread. The uploadSubscription field ties
 * the three methods together: upload starts work only when no report is in progress, isRunning
 * reads it, and destroy cancels it.
 */
package com.nd.sdp.plutodiagnose.impl;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.nd.apm.utils.SchedulerHolder;
import com.nd.pluto.apm.extend.strategy.ExceptionReporter;
import com.nd.sdp.plutodiagnose.R;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class PlutoDiagnoseUploader implements IDiagnoseUploader {

    Subscription uploadSubscription;

    @Override
    public void upload(final Context ctx, final String str) {
        // A new upload starts when no subscription is held, or when the held one was unsubscribed
        // and str is not empty; a call while one is running is ignored. After destroy the field
        // stays set, so only a non-empty str starts a new upload.
        if(null == uploadSubscription || (uploadSubscription.isUnsubscribed() && !TextUtils.isEmpty(str))){
            uploadSubscription = Observable.create(new Observable.OnSubscribe<Void>() {
                @Override
                public void call(Subscriber<? super Void> subscriber) {
                    try{
                        ExceptionReporter.reportImmediate(ctx, 0, "network-diagnose", "network-diagnose",
                                "network-diagnose", str, "", null);
                        // Emits one null item so the success action runs; a thrown Throwable goes
                        // to the error action instead.
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }catch (Throwable e){
                        subscriber.onError(e);
                    }
                }
            }).subscribeOn(SchedulerHolder.getMultiScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    Toast.makeText(ctx.getApplicationContext(), R.string.apm_report_success, Toast.LENGTH_SHORT).show();
                    // Both actions clear the field so the next upload call can start fresh.
                    uploadSubscription = null;
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Toast.makeText(ctx.getApplicationContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    uploadSubscription = null;
                }
            });
        }
    }

    @Override
    public boolean isRunning() {
        return null != uploadSubscription && !uploadSubscription.isUnsubscribed();
    }

    @Override
    public void destroy() {
        if (null != uploadSubscription && !uploadSubscription.isUnsubscribed()) {
            uploadSubscription.unsubscribe();
        }
    }
    
}
