/*
 * Uploads cached network records to the server in pages of 30 on the single background scheduler.
 * upload2Server stops overlapping runs through uploadSubs. The job first clears stale cache
 * entries and counts what is left, then fetches and uploads one page per loop pass. Each upload
 * deletes its cells by id, and the cache is vacuumed at the end. The dao is created on the first
 * upload and reused after that.
 */
package com.nd.sdp.networkmonitor.net;

import android.content.Context;

import com.torsavio.smartbaseutils.net.MarsNetException;
import com.torsavio.smartbaseutils.utils.CollectionUtils2;
import com.nd.apm.ApmLogger;
import com.nd.apm.PlutoApmConfig;
import com.nd.apm.utils.SchedulerHolder;
import com.nd.sdp.networkmonitor.greendao.NetMonitorCache;
import com.nd.sdp.networkmonitor.greendao.NetworkMonitorCell;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

public class DataBundle {
    private static final int PAGE_SIZE = 30;
    private CollectNetworkDao dao;
    private Subscription uploadSubs = null;

    public void upload2Server(final Context context, final PlutoApmConfig config, final boolean isFullQuantity) {
        if (context == null) {
            ApmLogger.logVerbose("context==null");
            return;
        }
        // If a subscription exists and is still subscribed, an earlier upload is running, so this
        // call returns without starting another.
        if (uploadSubs != null && !uploadSubs.isUnsubscribed()) {
            return;
        }
        uploadSubs = Observable.create(new Observable.OnSubscribe<List<NetworkMonitorCell>>() {
            @Override
            public void call(Subscriber<? super List<NetworkMonitorCell>> subscriber) {
                NetMonitorCache.clearOutOfDate(context);
                long totalPage = 0;
                try {
                    totalPage = NetMonitorCache.getQuerySize(context, isFullQuantity);
                } catch (Exception e) {
                    // After onError, the job keeps going with totalPage left at 0, which gives
                    // count 0 and one page query.
                    subscriber.onError(e);
                }
                ApmLogger.logVerbose(String.format("网络上传总计%d页", totalPage));
                // totalPage / PAGE_SIZE is integer division on a long, so ceil has nothing to
                // round up. For 65 it gives 2; for 20 it gives 0.
                int count = (int) Math.ceil(totalPage / PAGE_SIZE * 1);
                // The bound is inclusive, so count 2 runs three passes (i = 0, 1, 2), enough for
                // up to 90 rows. A pass that finds nothing only logs.
                for (int i = 0; i <= count; i++) {
                    try {
                        ApmLogger.logVerbose(String.format("开始上传第%s条", i));
                        // No offset is passed. Moving on to new rows depends on uploadData
                        // deleting the rows it has already sent.
                        List<NetworkMonitorCell> networkMonitorCellList = NetMonitorCache.queryLimitData(context, PAGE_SIZE, isFullQuantity);
                        if (!CollectionUtils2.isEmpty(networkMonitorCellList)) {
                            uploadData(context, config, networkMonitorCellList);
                        } else {
                            ApmLogger.logVerbose("网络上传出现空");
                        }
                    } catch (Exception e) {
                        ApmLogger.logVerbose("网络上传出现错误" + e.getMessage());
                    }
                }
                NetMonitorCache.vacuum(context);
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(SchedulerHolder.getSingleScheduler()).subscribe(new Action1<List<NetworkMonitorCell>>() {
            @Override
            public void call(List<NetworkMonitorCell> cells) {
                // Clearing the field lets the next upload2Server call start a new run.
                uploadSubs = null;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ApmLogger.logVerbose("网络上传出现错误" + throwable.getMessage());
                uploadSubs = null;
            }
        });

    }

    /**
     * Cells are deleted only after doRequest returns without throwing. If it throws, nothing is
     * deleted and the exception goes to the caller's catch. A failed delete for one cell is
     * ignored, and the loop moves on to the rest.
     */
    private void uploadData(Context context, PlutoApmConfig config, List<NetworkMonitorCell> list) throws MarsNetException {
        if (dao == null) {
            dao = new CollectNetworkDao(context, config);
        }
        dao.doRequest(CollectNetworkReq.newInstance(context, config, list));
        for (NetworkMonitorCell networkMonitorCell : list) {
            try {
                NetMonitorCache.clearAlreadyUpload(context, networkMonitorCell.getId());
            } catch (Exception e) {
            }
        }
    }

}
