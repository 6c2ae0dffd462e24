/*
 * Service-registered IQCLoader that runs the block monitor and uploads the issues it collects.
 * onCreate stores the bridge, stops any earlier BlockCanary instance, then installs and starts a
 * new one with a BlockContext built on the same bridge, so calling onCreate again restarts
 * monitoring. onUpload acts only for an enabled strategy whose opportunity is BACKGROUND.
 * uploadCollectData then checks the network, skips the pass while a previous upload subscription
 * is active, and runs DataOperator.uploadAll on the single scheduler. onDestroy stops monitoring,
 * and onRecycle does nothing.
 */
package com.nd.sdp.anrmonitor;

import android.content.Context;
import android.support.annotation.Keep;

import com.torsavio.smartbaseutils.net.network.NetworkChecker;
import com.nd.apm.ApmLogger;
import com.nd.apm.IQCLoader;
import com.nd.apm.PlutoApmConfig;
import com.nd.apm.QCType;
import com.nd.apm.Strategy;
import com.nd.apm.bridge.ILoaderBridge;
import com.nd.apm.utils.SchedulerHolder;
import com.nd.sdp.android.serviceloader.annotation.Service;
import com.nd.sdp.anrmonitor.core.BlockCanary;

import rx.Subscription;
import rx.functions.Action1;

@Service(IQCLoader.class)
@Keep
public class BlockLoader implements IQCLoader {

    private static final String TAG = "BlockLoader";

    private DataOperator dataUploader = new DataOperator();

    private BlockCanary blockCanary;

    private ILoaderBridge bridge;

    private BlockContext blockContext;

    /**
     * Non-null and still subscribed while an upload pass runs; both callbacks reset it to null so
     * a later onUpload can start a new pass.
     */
    private Subscription uploadSubscription;

    private NetworkChecker networkChecker;

    @Override
    public void onCreate(Context context, ILoaderBridge iLoaderBridge) {
        // The bridge is stored before the null-context check, so onUpload can read its config even
        // when monitoring was not started.
        this.bridge = iLoaderBridge;

        if (context == null) {
            ApmLogger.logVerbose("BlockLoader onCreate context is null");
            return;
        }

        // A stop failure on the old instance is logged and ignored so that installing the new
        // instance still goes ahead.
        if (blockCanary != null) {
            try {
                blockCanary.stop();
            } catch (Exception e) {
                ApmLogger.logVerbose(" blockCanary.stop error");
            }
        }

        blockContext = new BlockContext(iLoaderBridge);
        blockCanary = BlockCanary.install(context, blockContext);
        blockCanary.start();
    }

    @Override
    public void onRecycle(Context context) {

    }

    @Override
    public void onUpload(Context context, Strategy strategy) {
        if (strategy != null
                && strategy.getOpportunity() == Strategy.Opportunity.BACKGROUND
                && strategy.isEnabled()) {
            // bridge is read here without a null check, so onCreate must already have run with a
            // non-null bridge.
            uploadCollectData(context, bridge.getPlutoApmConfig());
        }
    }

    @Override
    public void onDestroy(Context context) {
        if (blockCanary != null) {
            blockCanary.stop();
        }
    }

    @Override
    public QCType getType() {
        return QCType.BLOCK;
    }

    private void uploadCollectData(Context ctx, PlutoApmConfig config) {
        if (ctx == null) {
            ApmLogger.logVerbose("BlockLoader uploadCollectData context is null");
            return;
        }

        if (networkChecker == null) {
            networkChecker = new NetworkChecker(ctx);
        }

        // When the checker refuses, this pass is dropped and nothing is retried until the next
        // onUpload.
        if (!networkChecker.canUpload(ctx)) {
            ApmLogger.logVerbose("upload block data ignore mobile");
            return;
        }

        if (dataUploader == null) {
            dataUploader = new DataOperator();
        }
        // This guard keeps uploads from overlapping: while a subscription is running, a second
        // onUpload returns at once.
        if (uploadSubscription != null && !uploadSubscription.isUnsubscribed()) {
            ApmLogger.logVerbose("upload block is running ");
            return;
        }

        uploadSubscription = dataUploader.uploadAll(ctx, config)
                .subscribeOn(SchedulerHolder.getSingleScheduler())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        ApmLogger.logVerbose("upload block by all is success ");
                        uploadSubscription = null;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ApmLogger.logVerbose("upload block by all is fail , " + (throwable != null ? throwable.getMessage() : ""));
                        uploadSubscription = null;
                    }
                });
    }
}
