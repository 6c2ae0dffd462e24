/*
 * Uploads stored crash issues and deletes them once they are reported. For each issue folder, it
 * zips the extra files, gets a cloud storage token for a zip name that includes the uid, and
 * uploads the zip. It then reads the folder's core JSON into a CrashReportBean, sets the zip's
 * download URL on it, posts it to the collect service and deletes the folder. The work is one
 * RxJava chain started on the io scheduler; its subscription is kept in uploadSubscription, so
 * another onUpload call returns while it is active.
 */
package com.nd.sdp.crashmonitor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.torsavio.smartbaseutils.utils.CollectionUtils2;
import com.torsavio.smartbaseutils.utils.FileUtils2;
import com.torsavio.smartbaseutils.utils.JsonParser2;
import com.nd.apm.ApmLogger;
import com.nd.apm.PlutoApmConfig;
import com.nd.apm.bridge.ILoaderBridge;
import com.nd.apm.collect.resp.CollectionResp;
import com.nd.apm.cloudstorage.CloudStorageUploader;
import com.nd.apm.cloudstorage.DownloadUrlBuilder;
import com.nd.apm.cloudstorage.TokenRequest;
import com.nd.apm.cs.bean.Dentry;
import com.nd.apm.cs.bean.GetTokenEntity;
import com.nd.sdp.crashmonitor.net.CrashCollectDao;
import com.nd.sdp.crashmonitor.net.CrashReportBean;
import com.nd.sdp.crashmonitor.net.CrashReportReq;
import com.nd.sdp.crashmonitor.net.GetCrashCSTokenDao;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class CrashUploader {
    /**
     * Created on first use by getCrashSendDao and reused for every report.
     */
    private CrashCollectDao crashCollectDao = null;
    /**
     * Shared token request; getCSTokenDao overwrites its file name for each zip.
     */
    private TokenRequest getCSTokenDao = null;
    private final ILoaderBridge bridge;
    private JsonParser2 jackJsonParser = new JsonParser2();

    /**
     * Active upload chain; the subscriber sets it to null after each emitted result and on error.
     */
    private Subscription uploadSubscription;

    public CrashUploader(ILoaderBridge bridge) {
        this.bridge = bridge;
    }


    /**
     * The chain reads bridge.getPlutoApmConfig for the uid and the request objects, so that config
     * must be set before uploading.
     */
    public void onUpload(Context ctx) {

        if (bridge == null) {
            ApmLogger.logVerbose("CrashUploader on onUpload bridge is null");
            return;
        }

        // An upload is already running; a finished subscription does not count as running.
        if (uploadSubscription != null && !uploadSubscription.isUnsubscribed()) {
            return;
        }


        // Folders go through flatMap, so their uploads may overlap; any error, including an empty
        // folder list, ends the whole chain.
        uploadSubscription = getZipFileList(ctx)
                .flatMap(new Func1<File, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(final File file) {
                        return uploadCSObservable(ctx, file)
                                .flatMap(new Func1<Pair<Dentry, GetTokenEntity>, Observable<Boolean>>() {
                                    @Override
                                    public Observable<Boolean> call(Pair<Dentry, GetTokenEntity> cloudStorageEntityPair) {
                                        // If parsing fails, bean stays null and the unreadable
                                        // folder is deleted without a report.
                                        String content = CrashFileManager.getInstance().readCoreContent(file);
                                        CrashReportBean bean = null;
                                        try {
                                            bean = jackJsonParser.fromJson(content, CrashReportBean.class);
                                        } catch (Exception e) {
                                            ThrowableExtension.printStackTrace(e);
                                        }
                                        if (bean == null) {
                                            return deleteFileObservable(file);
                                        }
                                        Dentry dentry = cloudStorageEntityPair.first;
                                        GetTokenEntity csEntity = cloudStorageEntityPair.second;

                                        // The host falls back to an empty string so
                                        // buildDownloadUrl still gets a string when the token data
                                        // has none.
                                        String host = csEntity.getData().getHost();
                                        if (TextUtils.isEmpty(host)) {
                                            host = "";
                                        }

                                        // The download URL built from the host and the uploaded
                                        // dentry's id is stored in the report as its extra zip
                                        // path.
                                        bean.setExtra_zip_path(DownloadUrlBuilder.buildDownloadUrl(host, dentry.getDentry_id()));

                                        CrashReportReq crashReportReq = new CrashReportReq(ctx, bridge.getPlutoApmConfig(), bean);

                                        // The folder is deleted only after the report request
                                        // emits a response; if that request fails, the error ends
                                        // the chain and the folder stays on disk.
                                        return getCrashSendDao(ctx).getObservable(crashReportReq)
                                                .flatMap(new Func1<CollectionResp, Observable<Boolean>>() {
                                                    @Override
                                                    public Observable<Boolean> call(CollectionResp collectionResp) {
                                                        return deleteFileObservable(file);
                                                    }
                                                });
                                    }
                                });
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // Runs once for each deleted folder, logging and clearing the subscription
                        // field.
                        ApmLogger.logVerbose("success");
                        uploadSubscription = null;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only logged; folders not yet deleted remain on disk.
                        ApmLogger.logVerbose(throwable.getMessage());
                        uploadSubscription = null;
                    }
                })
        ;

    }

    /**
     * Deletes the whole issue folder when subscribed, emits whether the delete succeeded, then
     * completes.
     */
    private Observable<Boolean> deleteFileObservable(final File folder) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean result = FileUtils2.deleteFile(folder);
                ApmLogger.logVerbose("delete file " + folder.getName() + ", result is " + result);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Emits one (dentry, token) pair for a folder: zipping runs first, then the token request and
     * the upload; if zipping throws, an error is emitted instead.
     */
    private Observable<Pair<Dentry, GetTokenEntity>> uploadCSObservable(final Context ctx, final File file) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    String core = CrashFileManager.getInstance().zipExtends(file);
                    subscriber.onNext(core);
                } catch (Exception e) {
                    subscriber.onError(e);
                }

                subscriber.onCompleted();
            }
        }).flatMap(new Func1<String, Observable<Pair<Dentry, GetTokenEntity>>>() {
            @Override
            public Observable<Pair<Dentry, GetTokenEntity>> call(String s) {
                PlutoApmConfig plutoApmConfig = bridge.getPlutoApmConfig();
                File zipCrashExtendFile = CrashFileManager.getInstance().getExtendsZip(file);
                // The zip is located from the folder and renamed with the uid; this name is both
                // set on the token request and passed to the uploader.
                final String originZipFileName = CrashFileManager.getInstance().getExtendsZipX(zipCrashExtendFile, plutoApmConfig.getUid()); //重命名为压缩文件

                return getCSTokenDao(ctx, plutoApmConfig, originZipFileName).getObservable(null)
                        .flatMap(new Func1<GetTokenEntity, Observable<Pair<Dentry, GetTokenEntity>>>() {
                            @Override
                            public Observable<Pair<Dentry, GetTokenEntity>> call(final GetTokenEntity getTokenEntity) {
                                CloudStorageUploader cloudStorageUploader = new CloudStorageUploader(getTokenEntity,
                                        zipCrashExtendFile, originZipFileName);
                                // zip pairs the uploader's dentry with the token so the report
                                // step can read the storage host; the pair is emitted when the
                                // upload emits.
                                return Observable.zip(cloudStorageUploader.getObservable(null), Observable.just(getTokenEntity), new Func2<Dentry, GetTokenEntity, Pair<Dentry, GetTokenEntity>>() {
                                    @Override
                                    public Pair<Dentry, GetTokenEntity> call(Dentry dentry, GetTokenEntity getTokenEntity) {
                                        return new Pair<Dentry, GetTokenEntity>(dentry, getTokenEntity);
                                    }
                                });
                            }
                        });
            }
        });
    }

    /**
     * Emits each issue folder on its own; when none is found, it signals an error, which stops the
     * chain and only logs the message.
     */
    private Observable<File> getZipFileList(final Context ctx) {
        return Observable.create(new Observable.OnSubscribe<ArrayList<File>>() {
            @Override
            public void call(Subscriber<? super ArrayList<File>> subscriber) {
                ArrayList<File> allApmCrashArray = CrashFileManager.getInstance().getIssueArray(ctx);
                if (CollectionUtils2.isEmpty(allApmCrashArray)) {
                    subscriber.onError(new Exception("no found crash in app..."));
                    subscriber.onCompleted();
                    return;
                }
                subscriber.onNext(allApmCrashArray);
                subscriber.onCompleted();
            }
        }).flatMapIterable(new Func1<ArrayList<File>, Iterable<File>>() {
            @Override
            public Iterable<File> call(ArrayList<File> fileArrayList) {
                return fileArrayList;
            }
        });
    }

    private CrashCollectDao getCrashSendDao(Context context) {
        if (crashCollectDao == null) {
            crashCollectDao = new CrashCollectDao(context, bridge.getPlutoApmConfig());
        }
        return crashCollectDao;
    }


    /**
     * The token request is created once, and each call overwrites its file name with zipName
     * before returning it.
     */
    private TokenRequest getCSTokenDao(Context context, PlutoApmConfig PlutoApmConfig, String zipName) {
        if (getCSTokenDao == null) {
            getCSTokenDao = new GetCrashCSTokenDao(context, PlutoApmConfig);
        }
        getCSTokenDao.setFileFullName(zipName);
        return getCSTokenDao;
    }

}
