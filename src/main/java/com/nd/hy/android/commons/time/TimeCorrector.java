/*
 * Keeps an offset between a TimeProvider's clock and the device clock so callers get corrected
 * time. The first init or initWithProvider call stores the context and provider, registers
 * SystemTimeChangedReceiver from a background task, and starts a fetch. Each broadcast then calls
 * syncTime, which runs FetchTimeTask off the caller's thread. Its success path recomputes
 * offsetMillis, and its finally step clears the syncing flag. getCurrentTimeMillis adds the offset
 * to the device clock, initialising lazily and fetching synchronously while no offset is stored.
 */
package com.nd.hy.android.commons.time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.nd.hy.android.commons.util.SafeAsyncTask2;

/**
 * 时间矫正器<br/>
 * 利用TimeProvider提供的时间矫正系统时间
 */
public class TimeCorrector {

    private static com.nd.hy.android.commons.time.TimeProvider timeProvider;

    private static Context appContext;

    private static boolean initialized;

    /**
     * Long.MAX_VALUE is the "no offset yet" marker tested by hasOffset; any real offset is
     * provider time minus device time.
     */
    private static long offsetMillis = Long.MAX_VALUE;

    /**
     * True from the moment a fetch starts until its task's onFinally runs, so overlapping
     * broadcasts start at most one fetch at a time.
     */
    private static volatile boolean syncing;

    private static BroadcastReceiver timeChangedReceiver = new SystemTimeChangedReceiver();

    /**
     * 初始化<br/>
     * 若传入的Context实现了TimeProvider接口，则用它作为时间提供器<br/>
     */
    public static void init(@NonNull Context context) {
        if (context instanceof com.nd.hy.android.commons.time.TimeProvider) {
            initWithProvider(context, (com.nd.hy.android.commons.time.TimeProvider) context);
        } else {
            initWithProvider(context, null);
        }
    }

    /**
     * 使用指定的时间提供器初始化
     */
    public static void initWithProvider(@NonNull Context context, com.nd.hy.android.commons.time.TimeProvider provider) {
        // Later calls are ignored, so the first context and provider given win.
        if (!initialized) {
            appContext = context;
            setTimeProvider(provider);
            registerTimeChangeListener();
            syncTime();
            initialized = true;
        }
    }

    /**
     * 取消系统时间变化的监听
     */
    public static void stopListening() {
        if (appContext != null) {
            appContext.unregisterReceiver(timeChangedReceiver);
            // Dropping the offset makes the next getCurrentTimeMillis fetch synchronously;
            // initialized stays true, so a later init does not register the receiver again.
            offsetMillis = Long.MAX_VALUE;
        }
    }

    /**
     * 获取矫正后的当前时间
     *
     * @return 矫正后的时间（毫秒）
     */
    public static long getCurrentTimeMillis(Context context) {
        if (!initialized) {
            init(context.getApplicationContext());
        }
        if (timeProvider == null) {
            // Without a provider no offset is ever computed, and the result is plain device time.
            return System.currentTimeMillis();
        }
        if (!hasOffset()) {
            // This fetch runs on the caller's thread, unlike syncTime.
            updateOffset(timeProvider.getTimeMillis());
        }

        // Example: provider 1000500 while the device reads 1000000 gives offset 500; when the
        // device later reads 1002000 this returns 1002500.
        return System.currentTimeMillis() + offsetMillis;
    }

    private static boolean hasOffset() {
        return offsetMillis != Long.MAX_VALUE;
    }

    private static void updateOffset(Long serverTime) {
        offsetMillis = serverTime - System.currentTimeMillis();
    }

    private static void registerTimeChangeListener() {
        new RegisterReceiverTask().execute();
    }

    private static void setTimeProvider(com.nd.hy.android.commons.time.TimeProvider provider) {
        TimeCorrector.timeProvider = provider;
    }

    /**
     * 同步系统时间<br/>
     * 此方法非同步方法，会立即返回，同步将会在后台执行<br/>
     */
    public static void syncTime() {
        // Skips starting a second fetch while one is still in flight.
        if (syncing) {
            return;
        }

        if (timeProvider != null) {
            syncing = true;
            new FetchTimeTask().execute();
        }
    }

    /**
     * 启动动态注册接收器
     */
    private static class RegisterReceiverTask extends SafeAsyncTask2 {

        @Override
        public Object call() throws Exception {
            return registerReceiver();
        }

        public Void registerReceiver() throws Exception {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            // Minute ticks mean the offset is refreshed about once a minute even when the user
            // never changes the clock.
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            appContext.registerReceiver(timeChangedReceiver, intentFilter);
            return null;
        }

    }

    /**
     * 获取当前时间任务
     */
    private static class FetchTimeTask extends SafeAsyncTask2 {

        @Override
        public Object call() throws Exception {
            return fetchTime();
        }

        @Override
        protected void onSuccess(Object timeMillis) throws Exception {
            applyTime((Long) timeMillis);
        }

        public Long fetchTime() throws Exception {
            return timeProvider.getTimeMillis();
        }

        protected void applyTime(Long timeMillis) throws Exception {
            super.onSuccess(timeMillis);
            // Runs only after a fetch that finished without error, so a failed fetch leaves the
            // previous offset in place.
            updateOffset(timeMillis);
        }

        @Override
        protected void onFinally() throws RuntimeException {
            super.onFinally();
            // Cleared here rather than in onSuccess so a failed fetch still lets the next syncTime
            // run.
            syncing = false;
        }

    }

}
