/*
 * Supplies documents to the reader as its ReaderDelegate. Loading starts when the reader registers
 * a DocLoadingListener. A completed DownloadTask from the provider opens offline through
 * OfflineDocResourceGetter; otherwise the DocumentResource is queried from the resource service.
 * Remote HTML5 content opens in WebViewActivity, and image content is built from remote file
 * names. PDF content is enqueued for download through the shared DownloadCallback, whose cancel
 * event reopens the task through the offline path.
 */
package com.nd.hy.android.platform.course.view.player.reader;

import android.os.Handler;
import android.os.Looper;

import com.nd.hy.android.download.core.DownloadError;
import com.nd.hy.android.download.core.DownloadListenerAdapter;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.platform.course.data.model.DocFileItem;
import com.nd.hy.android.platform.course.data.model.DocumentResource;
import com.nd.hy.android.platform.course.view.download.CourseDownloadHelper;
import com.nd.hy.android.platform.course.view.player.PlayerHost;
import com.nd.hy.android.platform.course.view.player.provider.ResourceProvider;
import com.nd.hy.android.platform.course.view.player.reader.html5.WebViewActivity;
import com.nd.hy.android.reader.ReaderDelegate;
import com.nd.hy.android.reader.core.listener.DocLoadingListener;
import com.nd.hy.android.reader.core.model.Document;
import com.nd.hy.android.reader.core.model.Page;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 文档阅读器加载，处理本地和远程资源
 */
public class ResourceDocumentLoader extends ReaderDelegate {

    private PlayerHost player;

    private ResourceProvider provider;

    /**
     * A single instance is reused; startReaderViewer replaces its listener each time it runs.
     */
    private DownloadCallback downloadCallback = new DownloadCallback();

    public ResourceDocumentLoader(PlayerHost player, ResourceProvider provider) {
        this.provider = provider;
        this.player = player;
    }

    @Override
    public void setDocEventListener(final DocLoadingListener docLoadingCallback) {
        // onDocLoadingStart fires first. A missing task and an unfinished task both go to the
        // remote query.
        docLoadingCallback.onDocLoadingStart();
        DownloadTask task = provider.getDownloadTask();
        if (task != null && task.isCompleted()) {
            loadCompletedTask(docLoadingCallback, task);
        } else {
            queryRemoteDocument(docLoadingCallback);
        }
    }

    /**
     * A new getter is made per load, so its recorded file type is not shared between loads.
     */
    private void loadCompletedTask(final DocLoadingListener docLoadingCallback, DownloadTask task) {
        OfflineDocResourceGetter offlineDocResourceGetter = new OfflineDocResourceGetter(provider,
                player);
        offlineDocResourceGetter.loadDocument(docLoadingCallback, task);
    }

    private void queryRemoteDocument(final DocLoadingListener docLoadingCallback) {
        // Remote PDF documents are not opened directly: they are enqueued for download and opened
        // when the download listener fires.
        // The reply comes on a Retrofit thread; the reader's views are built on the main thread.
        provider.getDataLayer().getResourceService().queryDocument(provider
                .getPlatformResource().getResourceId()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DocumentResource>
                () {

            @Override public void call(DocumentResource docRes) {
                Document doc;
                OfflineDocResourceGetter.FileType fileType = OfflineDocResourceGetter
                        .detectFileType(docRes);
                switch (fileType) {
                    case HTML5:
                        if (player.getActivity2() != null) {
                            doc = new Document(docRes.getTitle());
                            doc.setId(provider.getPlatformResource().getResourceId());
                            // Remote HTML5 always passes true to WebViewActivity.start, like the
                            // incomplete-download branch of OfflineDocResourceGetter.
                            doc.setDocUri(docRes.getHosts().get(0) + "threescreen/index.html");
                            player.finish();
                            docLoadingCallback.onDocLoading(100);
                            WebViewActivity.start(player.getActivity2(), doc, true);
                        }
                        break;
                    case PDF:
                        startReaderViewer(docLoadingCallback);
                        break;
                    case IMAGE:
                    case IMAGEGROUP:
                        // Builds the same pages as OfflineDocResourceGetter.createImageDocument
                        // with a null list, without page numbers. A missing image file item fails
                        // directly, with no PDF fallback.
                        doc = new Document(docRes.getTitle());
                        doc.setId(provider.getPlatformResource().getResourceId());
                        doc.setDocType(Document.Type.IMAGE);
                        List<DocFileItem> files = docRes.getFiles();
                        DocFileItem documentDocFileItem = null;
                        for (int i = 0; i < files.size(); ++i) {
                            DocFileItem item = files.get(i);
                            if (item.getType().equalsIgnoreCase(OfflineDocResourceGetter.FileType
                                    .IMAGE.getValue())
                                    || item.getType().equalsIgnoreCase(OfflineDocResourceGetter
                                    .FileType.IMAGEGROUP.getValue())) {
                                documentDocFileItem = item;
                                break;
                            }
                        }
                        if (documentDocFileItem != null) {
                            doc.setDocUri(docRes.getHosts().get(0) + documentDocFileItem.getPath
                                    () + "/");
                            List<String> fileNames = documentDocFileItem.getFileNames();
                            for (int j = 0; j < fileNames.size(); ++j) {
                                Page page = new Page();
                                page.setPageUrl(fileNames.get(j));
                                doc.addPage(page);
                            }
                            docLoadingCallback.onDocLoadingComplete(doc);
                        } else {
                            docLoadingCallback.onDocLoadingFailed(new Exception());
                        }
                        break;
                }
            }
        }, new Action1<Throwable>() {

            // Only the message of the original throwable is carried into the new Exception.
            @Override public void call(final Throwable e) {
                // The failure is delivered on the main thread after 100 ms.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override public void run() {
                        docLoadingCallback.onDocLoadingFailed(new Exception(e.getMessage()));
                    }
                }, 100);

            }
        });
    }

    /**
     * Progress and the outcome come back through downloadCallback, which now reports to this
     * listener.
     */
    private void startReaderViewer(final DocLoadingListener docLoadingCallback) {
        downloadCallback.setCallback(docLoadingCallback);
        CourseDownloadHelper.enqueue(provider.getPlatformCourseInfo(), provider
                .getPlatformResource(), downloadCallback);
    }

    /**
     * Acts only on events whose id matches the provider's download task. That task is fetched
     * lazily, so while the provider has none, events are dropped and the lookup is retried on the
     * next event.
     */
    public class DownloadCallback extends DownloadListenerAdapter {
        private DownloadTask task;
        private DocLoadingListener docLoadingCallback;

        public void setCallback(DocLoadingListener docLoadingCallback) {
            this.docLoadingCallback = docLoadingCallback;
        }

        @Override
        public void onWait(long taskId, int waitingIndex) {
            ensureTask();
            if (task == null || task.getTaskId() != taskId) {
                return;
            }
            // The queue position is passed as the loading progress value.
            docLoadingCallback.onDocLoading(waitingIndex);
        }

        @Override public void onCancel(long taskId) {
            ensureTask();
            if (task == null || task.getTaskId() != taskId) {
                return;
            }
            // The task is refreshed from the provider before the offline getter reads it.
            task = provider.getDownloadTask();
            loadCompletedTask(docLoadingCallback, task);
        }

        @Override
        public void onError(long taskId, DownloadError error) {
            ensureTask();
            if (task == null || task.getTaskId() != taskId) {
                return;
            }
            // The download error is reported through the listener with only its message.
            docLoadingCallback.onDocLoadingFailed(new Exception(error.getMessage()));
        }

        private void ensureTask() {
            if (task == null) {
                task = provider.getDownloadTask();
            }
        }
    }
}
