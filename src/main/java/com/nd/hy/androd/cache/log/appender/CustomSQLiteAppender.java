/*
 * Stores each log message as a database row: append parses the message as a JSON CacheDataBean,
 * copies its fields into a DbDataBean, saves it and bumps logItemSize. Activation recounts
 * existing rows on an IO thread. After each save, on Wi-Fi with more than reportCondition rows,
 * all rows are written to the Android log and deleted in one transaction, and the count is
 * requeried.
 */
package com.nd.hy.androd.cache.log.appender;

import android.text.TextUtils;
import android.util.Log;

import com.nd.hy.androd.cache.log.model.CacheDataBean;
import com.nd.hy.androd.cache.log.model.DbDataBean;
import com.nd.hy.androd.cache.log.zip.JsonSerializer;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.logger.core.LogMessage;
import com.nd.hy.android.logger.core.appender.impl.SqliteAppender;
import com.nd.log.logreport.util.NetworkTypeResolver;
import com.nd.log.logreport.model.NetworkType;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;
import rx.functions.Func0;

public class CustomSQLiteAppender extends SqliteAppender {

    private static final String TAG = CustomSQLiteAppender.class.getSimpleName();

    private int keepDay = 2;
    /**
     * Row count that must be exceeded, not just reached: with 50, reporting starts once the count
     * is 51.
     */
    private int reportCondition = 50;
    /**
     * Set by the background count, incremented per save and requeried after deletion.
     */
    private int logItemSize = 0;

    @Override
    public boolean activateHandler() {

        // Returns true at once; the row count arrives later from the IO thread.
        cleanOldLog();
        return true;
    }

    @Override
    public void append(LogMessage record, String formattedMessage) throws Exception {
        // Null records and empty messages are skipped without touching the count.
        if (record != null && !TextUtils.isEmpty(record.getMessage())) {
            CacheDataBean cacheDataBean = JsonSerializer.fromJson(record.getMessage(), CacheDataBean.class);
            DbDataBean dataBean = new DbDataBean();
            dataBean.setUid(cacheDataBean.getUid());
            dataBean.setLogType(cacheDataBean.getLogType());
            dataBean.setLogTime(cacheDataBean.getLogTime());
            dataBean.setDeviceStateMessage(cacheDataBean.getDeviceStateMessage());
            dataBean.setLogContent(cacheDataBean.getLogContent());
            dataBean.save();

            logItemSize++;

            reportLog();

        }

    }

    private void cleanOldLog() {
        // Counts every DbDataBean row into logItemSize; defer runs the query at subscription on an
        // IO thread, and the empty success and error handlers are observed on the main thread.
        Observable.defer(new Func0<Observable<Void>>() {
            @Override
            public Observable<Void> call() {
                return countLogItems();
            }

            public Observable<Void> countLogItems() {
                List<DbDataBean> dataBeans = new Select().from(DbDataBean.class).queryList();
                logItemSize = dataBeans.size();

                return Observable.just((Void) null);
            }

        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                onCleanSuccess(aVoid);
            }

            public void onCleanSuccess(Void aVoid) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onCleanError(throwable);
            }

            public void onCleanError(Throwable throwable) {
            }
        });
    }

    private void reportLog() {
        // Off Wi-Fi nothing is reported, so rows accumulate until a save happens on Wi-Fi.
        if (NetworkTypeResolver.getNetworkType(AppContextHolder.getContext()) == NetworkType.TypeWifi) {

            if (logItemSize > reportCondition) {
                // Reads every stored row, not just those counted since the last report.
                List<DbDataBean> dataBeans = new Select().from(DbDataBean.class).queryList();
                if (null != dataBeans && dataBeans.size() > 0) {
                    for (DbDataBean dataBean : dataBeans) {
                        Log.i(TAG, dataBean.toString());
                    }

                }

                delHasReport(dataBeans);

            }

        }

    }

    private void delHasReport(List<DbDataBean> dataBeans) {
        if (null != dataBeans && dataBeans.size() > 0) {
            // Deletes the given rows in one transaction on the CacheLog database, then requeries
            // the count so it matches what remains.
            DatabaseWrapper wrapper = FlowManager.getDatabase("CacheLog").getWritableDatabase();
            wrapper.beginTransaction();

            for (DbDataBean dataBean : dataBeans) {
                dataBean.delete();
            }

            wrapper.setTransactionSuccessful();
            wrapper.endTransaction();

            List<DbDataBean> dataBeanList = new Select().from(DbDataBean.class).queryList();
            logItemSize = dataBeanList.size();
        }

    }

    public int getKeepDay() {
        return keepDay;
    }

    public void setKeepDay(int keepDay) {
        this.keepDay = keepDay;
    }

    public int getReportCondition() {
        return reportCondition;
    }

    public void setReportCondition(int reportCondition) {
        this.reportCondition = reportCondition;
    }

}
