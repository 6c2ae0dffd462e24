/*
 * Uploads stored block issues and deletes each one once it is reported. uploadAll lists the issue
 * folders, parses each folder's core JSON, and either deletes a folder that cannot be parsed or
 * hands it to uploadSingle. uploadSingle zips the folder's extends content, requests a cloud
 * storage token, uploads the zip, and writes the resulting download URL into the bean. It then
 * sends the bean through BlockMonitorDao and deletes the folder after the server responds. One
 * lazily created BlockFileManager and one reusable token request serve all folders, and each
 * finished folder emits the Boolean result of its deletion.
 */
package com.nd.sdp.anrmonitor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.torsavio.smartbaseutils.utils.CollectionUtils2;
import com.torsavio.smartbaseutils.utils.FileUtils2;
import com.torsavio.smartbaseutils.utils.JsonParser2;
import com.nd.apm.ApmLogger;
import com.nd.apm.PlutoApmConfig;
import com.nd.apm.collect.resp.CollectionResp;
import com.nd.apm.cloudstorage.CloudStorageUploader;
import com.nd.apm.cloudstorage.DownloadUrlBuilder;
import com.nd.apm.cloudstorage.TokenRequest;
import com.nd.apm.cs.bean.Dentry;
import com.nd.apm.cs.bean.GetTokenEntity;
import com.nd.sdp.anrmonitor.bean.BlockMonitorBean;
import com.nd.sdp.anrmonitor.dao.BlockMonitorDao;
import com.nd.sdp.anrmonitor.dao.BlockMonitorReq;
import com.nd.sdp.anrmonitor.dao.GetBlockCSTokenDao;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.Func2;

public class DataOperator {

    /**
     * 获取协同服务Token的DAO类
     */
    private TokenRequest getCSTokenDao = null;

    /**
     * Package-visible and created lazily by getBlockFileManager, so reading the field directly can
     * give null before first use.
     */
    BlockFileManager blockFileManager;

    private BlockFileManager getBlockFileManager() {
        if (blockFileManager == null) {
            blockFileManager = new BlockFileManager();
        }

        return blockFileManager;
    }

    private JsonParser2 jackJsonParser = new JsonParser2();

    /**
     * 上传数据总入口
     */
    public Observable<Boolean> uploadAll(final Context ctx, final PlutoApmConfig config) {

        // Each issue folder is uploaded independently. If the core JSON cannot be parsed, the
        // folder is deleted instead of uploaded.
        return getZipFileList(ctx).flatMap(new Func1<File, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(File zipFile) {
                String readCoreContent = getBlockFileManager().readCoreContent(zipFile);

                BlockMonitorBean bean = null;
                try {
                    // Parse errors are caught here so that one bad folder does not end the stream
                    // for the others.
                    bean = jackJsonParser.fromJson(readCoreContent, BlockMonitorBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bean == null) {
                    return deleteFileObservable(zipFile);
                }
                // Deletion happens only after the server call succeeds inside uploadSingle; an
                // error there ends the whole flatMap stream and leaves unfinished folders on disk.
                return uploadSingle(ctx, config, bean, zipFile);
            }
        });
    }

    private Observable<File> getZipFileList(final Context ctx) {
        return Observable.create(new Observable.OnSubscribe<ArrayList<File>>() {
            @Override
            public void call(Subscriber<? super ArrayList<File>> subscriber) {
                // An empty folder list is reported as an error rather than as an empty stream, so
                // BlockLoader's error callback logs it.
                ArrayList<File> issueArray = getBlockFileManager().getIssueArray(ctx);
                //获取要上传的File
                if (CollectionUtils2.isEmpty(issueArray)) {
                    subscriber.onError(new Exception("block file list is empty..."));
                } else {
                    subscriber.onNext(issueArray);
                }

                subscriber.onCompleted();
            }
        }).flatMapIterable(new Func1<ArrayList<File>, Iterable<File>>() {
            @Override
            public Iterable<File> call(ArrayList<File> list) {
                return list;
            }
        });
    }

    public Observable<Boolean> uploadSingle(final Context ctx, final PlutoApmConfig config, final BlockMonitorBean monitorBean, final File packageFile) {
        return uploadCSObservable(ctx, config, packageFile)
                .flatMap(new Func1<Pair<Dentry, GetTokenEntity>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Pair<Dentry, GetTokenEntity> pair) {
                        // pair.first is the uploaded entry whose id names the file, and
                        // pair.second is the token response that carries the host.
                        Dentry dentry = pair.first;
                        GetTokenEntity getTokenEntity = pair.second;
                        // 保存文件上传协同服务的下载地址
                        String downloadUrl = DownloadUrlBuilder.buildDownloadUrl(TextUtils.isEmpty(getTokenEntity.getData().getHost()) ? "" : getTokenEntity.getData().getHost(),
                                dentry.getDentry_id());
                        // The download URL goes into the bean before the request is built, so the
                        // report sent below points at the uploaded zip.
                        monitorBean.setExtra_zip_path(downloadUrl);

                        // The request and the DAO are built anew for each folder from the current
                        // context and config.
                        BlockMonitorReq req = new BlockMonitorReq(ctx, config, monitorBean);
                        BlockMonitorDao actorDao = new BlockMonitorDao(ctx, config);
                        return actorDao.getObservable(req)
                                .flatMap(new Func1<CollectionResp, Observable<Boolean>>() {
                                    @Override
                                    public Observable<Boolean> call(CollectionResp collectionResp) {

                                        // Any successful server response leads to deletion; the
                                        // response contents are not checked.
                                        return deleteFileObservable(packageFile);
                                    }
                                });
                    }
                });
    }

    /**
     * 上传协同服务
     * @param ctx 上下文
     * @param config config信息
     * @param file 要上传的文件
     * @return 协同服务上传的返回结果，用于获取Dentry id
     */
    private Observable<Pair<Dentry, GetTokenEntity>> uploadCSObservable(final Context ctx, final PlutoApmConfig config, final File file) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    // zipExtends builds the zip from the folder; the path it returns is only
                    // logged and passed on, because the next step finds the zip again through
                    // getExtendsZip.
                    String zipPath = getBlockFileManager().zipExtends(file);
                    ApmLogger.logVerbose("DataOperator zip extend folder , zipPath = " + zipPath);

                    subscriber.onNext(zipPath);
                } catch (Exception e) {
                    ApmLogger.logVerbose("DataOperator zip extend folder failed , error = " + (e != null ? e.getMessage() : ""));
                    // A zip failure is passed on as an error, which ends this folder's chain
                    // before any token request and keeps the folder on disk.
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        })
                .flatMap(new Func1<String, Observable<Pair<Dentry, GetTokenEntity>>>() {
                    @Override
                    public Observable<Pair<Dentry, GetTokenEntity>> call(String saveExtendPath) {
                        // getExtendsZipX derives the remote file name from the zip and the config
                        // uid, so config must be non-null here.
                        final File zipCrashExtendFile = getBlockFileManager().getExtendsZip(file);
                        final String originZipFileName = getBlockFileManager().getExtendsZipX(zipCrashExtendFile, config.getUid());

                        // getObservable(null) sends the token request for this file name, and the
                        // upload starts only after a token arrives.
                        Observable<Pair<Dentry, GetTokenEntity>> ob = getCSTokenDao(ctx, config, originZipFileName)
                                .getObservable(null)
                                .flatMap(new Func1<GetTokenEntity, Observable<Pair<Dentry, GetTokenEntity>>>() {
                                    @Override
                                    public Observable<Pair<Dentry, GetTokenEntity>> call(final GetTokenEntity getTokenEntity) {
                                        ApmLogger.logVerbose("DataOperator upload cs server ");
                                        CloudStorageUploader uploader = new CloudStorageUploader(getTokenEntity, zipCrashExtendFile, originZipFileName);
                                        Observable<Dentry> zipUploadObservable = uploader.getObservable(null);

                                        // zip pairs the Dentry from the upload with the same token
                                        // so that uploadSingle can read the host it needs for the
                                        // download URL.
                                        return Observable.zip(zipUploadObservable, Observable.just(getTokenEntity), new Func2<Dentry, GetTokenEntity, Pair<Dentry, GetTokenEntity>>() {
                                            @Override
                                            public Pair<Dentry, GetTokenEntity> call(Dentry dentry, GetTokenEntity getTokenEntity) {
                                                return new Pair<Dentry, GetTokenEntity>(dentry, getTokenEntity);
                                            }
                                        });
                                    }
                                });

                        return ob;
                    }
                });
    }

    /**
     * 获取协同服务的token
     *
     * @param ctx ctx
     * @param zipFile 压缩文件文件名
     * @return 获取token的请求
     */
    private TokenRequest getCSTokenDao(Context ctx, PlutoApmConfig config, String zipFile) {
        ApmLogger.logVerbose("DataOperator getCSTokenDao");
        // The request object is built with the first context and config and then reused; only its
        // file name changes per call.
        if (getCSTokenDao == null) {
            getCSTokenDao = new GetBlockCSTokenDao(ctx, config);
        }

        getCSTokenDao.setFileFullName(zipFile);
        return getCSTokenDao;
    }

    private Observable<Boolean> deleteFileObservable(final File folder) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // A failed delete is emitted as false rather than as an error, so the remaining
                // folders keep going.
                boolean result = FileUtils2.deleteFile(folder);
                ApmLogger.logVerbose("delete block file " + folder.getName() +  ", result is " + result);

                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }
}
