/*
 * Fixes the set-up of the data-transfer engine: which Executor runs tasks, the default downloader
 * and uploader, and the Handler that callbacks are posted to. It is made through the nested
 * Builder, which starts from a pool of 3 threads at one below normal priority in FIFO order. The
 * constructor then fills each part the builder left null with a default from
 * DefaultConfigurationFactory or the main looper.
 */
package com.nd.smartcan.datatransfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nd.smartcan.datatransfer.assist.QueueProcessingType;
import com.nd.smartcan.datatransfer.download.IFileDownloader;
import com.nd.smartcan.datatransfer.upload.IFileUpLoader;

import java.util.concurrent.Executor;

/** Set-up of the data-transfer engine: thread pool, default downloader/uploader, callback handler. */
public final class DataTransferConfiguration {
    public static final int DEFAULT_THREAD_POOL_SIZE = 3;
    /**
     * Thread.NORM_PRIORITY is 5, so the default priority is 4.
     */
    public static final int DEFAULT_THREAD_PRIORITY = Thread.NORM_PRIORITY - 1;

    final Context context;
    final Executor mTaskExecutor;
    /**
     * True when the builder was given an executor; in that case the pool size, priority and order
     * settings are not used.
     */
    final boolean customExecutor;
    final IFileDownloader mIFileDownloader;
    final IFileUpLoader mIFileUpLoader;
    final Handler handler;

    private DataTransferConfiguration(Builder builder) {
        context = builder.context;
        customExecutor = builder.taskExecutor != null;
        // Pool size, priority and queue order are used only here, when no executor was supplied.
        mTaskExecutor = builder.taskExecutor != null ? builder.taskExecutor
                : DefaultConfigurationFactory.createExecutor(builder.threadPoolSize, builder.threadPriority,
                builder.tasksProcessingType);
        mIFileDownloader = builder.fileDownloader != null ? builder.fileDownloader
                : DefaultConfigurationFactory.createIFileDownloader(context);
        mIFileUpLoader = builder.fileUpLoader != null ? builder.fileUpLoader
                : DefaultConfigurationFactory.createIFileUpLoader(context);
        // Without a handler, callbacks are posted to the main looper, that is, the UI thread.
        handler = builder.handler != null ? builder.handler : new Handler(Looper.getMainLooper());
    }

    public static class Builder {
        private final Context context;
        private Executor taskExecutor;
        private int threadPoolSize = DEFAULT_THREAD_POOL_SIZE;
        private int threadPriority = DEFAULT_THREAD_PRIORITY;
        private QueueProcessingType tasksProcessingType = QueueProcessingType.FIFO;
        private IFileDownloader fileDownloader;
        private IFileUpLoader fileUpLoader;
        private Handler handler;

        public Builder(Context context) {
            // Only the application context is kept, so the configuration does not hold on to an
            // activity; a null context fails here with NullPointerException.
            this.context = context.getApplicationContext();
        }

        public Builder taskExecutor(Executor executor) {
            this.taskExecutor = executor;
            return this;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public Builder threadPriority(int threadPriority) {
            this.threadPriority = threadPriority;
            return this;
        }

        public Builder tasksProcessingOrder(QueueProcessingType type) {
            this.tasksProcessingType = type;
            return this;
        }

        public Builder fileDownloader(IFileDownloader fileDownloader) {
            this.fileDownloader = fileDownloader;
            return this;
        }

        public Builder fileUpLoader(IFileUpLoader fileUpLoader) {
            this.fileUpLoader = fileUpLoader;
            return this;
        }

        public Builder handler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public DataTransferConfiguration build() {
            return new DataTransferConfiguration(this);
        }
    }
}
