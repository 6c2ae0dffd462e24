/*
 * Static factory for the executors and default components of the transfer engine. createExecutor
 * builds a fixed-size pool whose queue is LIFO or FIFO, and createTaskDistributor builds a cached
 * pool. Both get their threads from MafThreadFactory, which names each thread from a prefix, a
 * per-factory number and a per-thread number, and sets its priority.
 */
package com.nd.smartcan.datatransfer;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.nd.smartcan.datatransfer.assist.QueueProcessingType;
import com.nd.smartcan.commons.util.deque.LIFOLinkedBlockingDeque;
import com.nd.smartcan.datatransfer.download.BaseFileDownLoaderByMaf;
import com.nd.smartcan.datatransfer.download.IFileDownloader;
import com.nd.smartcan.datatransfer.process.DefaultDataProcessorForDownFile;
import com.nd.smartcan.datatransfer.process.IDataProcessor;
import com.nd.smartcan.datatransfer.upload.IFileUpLoader;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Provides factory methods for creating default implementations of the data transfer components.
 */
public final class DefaultConfigurationFactory {

	/** Creates {@link Executor} for DataTransfer tasks */
	public static Executor createExecutor(int threadPoolSize, int threadPriority, QueueProcessingType tasksProcessingType) {
		// With LIFO the most recently queued task runs first; every other processing type is
		// served in FIFO order. The queues are unbounded.
		BlockingQueue<Runnable> taskQueue = tasksProcessingType == QueueProcessingType.LIFO ? new LIFOLinkedBlockingDeque<Runnable>() : new LinkedBlockingQueue<Runnable>();
		// Core and maximum sizes are equal, so the keep-alive of 0 never applies. For example, a
		// size of 3 runs at most three tasks at once and queues the rest.
		return new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0L, TimeUnit.MILLISECONDS, taskQueue, createThreadFactory(threadPriority, "smartcanmaf-pool-"));
	}

	/** Creates {@link Executor} for distributing DataTransfer tasks */
	public static Executor createTaskDistributor() {
		// Creates threads on demand and reuses idle ones, so distribution never waits for a free
		// thread.
		return Executors.newCachedThreadPool(createThreadFactory(Thread.NORM_PRIORITY, "smartcanmaf-pool-d-"));
	}

	/** Creates default implementation of {@link IFileDownloader} - {@link BaseFileDownLoaderByMaf} */
	public static IFileDownloader createIFileDownloader(Context context) {
		return new BaseFileDownLoaderByMaf(context);
	}
	
	/** There is no default {@link IFileUpLoader}; always returns null */
	public static IFileUpLoader createIFileUpLoader(Context context) {
		return null;
	}

	public static IDataProcessor getDefaultDownFileProcess() {
		return new DefaultDataProcessorForDownFile();

	}
	
	/** Returns MAF thread factory (named and with specified priority) */
	private static ThreadFactory createThreadFactory(int threadPriority, String threadNamePrefix) {
		return new MafThreadFactory(threadPriority, threadNamePrefix);
	}

	private DefaultConfigurationFactory() {
	}

	private static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static boolean isLargeHeap(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static int getLargeMemoryClass(ActivityManager am) {
		return am.getLargeMemoryClass();
	}

	private static class MafThreadFactory implements ThreadFactory {
		/**
		 * Static and shared by every factory, so each factory gets a distinct number.
		 */
		private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);

		private final ThreadGroup group;
		private final AtomicInteger threadNumber = new AtomicInteger(1);
		private final String namePrefix;
		private final int threadPriority;

		MafThreadFactory(int threadPriority, String threadNamePrefix) {
			this.threadPriority = threadPriority;
			group = Thread.currentThread().getThreadGroup();
			// For example, the first factory built with prefix "smartcanmaf-pool-" names its
			// threads "smartcanmaf-pool-1-thread downOrUpFile-1", then "...-2", and so on.
			namePrefix = threadNamePrefix + POOL_NUMBER.getAndIncrement() + "-thread downOrUpFile-";
		}

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
			// A new thread inherits the daemon status of the thread creating it, so this forces
			// pool threads to be non-daemon.
			if (t.isDaemon())
				t.setDaemon(false);
			t.setPriority(threadPriority);
			return t;
		}
	}
}
