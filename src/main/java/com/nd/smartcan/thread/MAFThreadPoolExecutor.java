/*
 * Process-wide singleton that builds ThreadPoolExecutor instances for callers and keeps two lazily
 * created shared default pools. Every public pool builder validates its arguments and then either
 * constructs a new executor or returns null. getThreadPool charges each pool's core size against a
 * running total capped at 100 and refuses pools that would exceed it, whereas pools with zero core
 * threads are never charged. getMAFOnlyThreadPool skips that budget and instead checks the caller
 * class's package name against a fixed list of framework packages. The overloads only fill in
 * defaults: a numbered non-daemon thread factory and AbortPolicy.
 */
package com.nd.smartcan.thread;

import android.support.annotation.Nullable;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 功能描述：MAF 框架线程池创建管理类，使用线程工厂方式管理线程的创建
 */
public final class MAFThreadPoolExecutor {

    private static final String TAG = "MAFThreadPoolExecutor";
    /**
     * Volatile so the double-checked locking in instance() never hands out a partly constructed
     * manager.
     */
    private static volatile MAFThreadPoolExecutor mManager;

    //通过getThreadPool创建的线程池的总核心线程数上限
    private static final int DEFAULT_TOTAL_CORE_POOL_SIZE = 100;
    /**
     * Running sum of core threads handed out by getThreadPool; nothing in this class ever lowers
     * it, so shutting a pool down does not free its share.
     */
    private int mTotalCorePoolSize;
    /**
     * Idle timeout, in seconds, for the cached pools.
     */
    private static final long DEFAULT_KEEP_ALIVE_TIME = 60;
    /**
     * Each of these constants is matched by substring containment against the caller's package in
     * getMAFOnlyThreadPool.
     */
    private static final String PACKAGE_NAME_MAF_FRAME = "com.nd.smartcan.frame";
    private static final String PACKAGE_NAME_MAF_UTILS = "com.nd.smartcan.commons";
    private static final String PACKAGE_NAME_MAF_THREAD = "com.nd.smartcan.thread";
    private static final String PACKAGE_NAME_MAF_DATATRANSFER = "com.nd.smartcan.datatransfer";
    private static final String PACKAGE_NAME_MAF_DATALAYER = "com.nd.smartcan.datalayer";
    /**
     * Already covered by the frame entry, since this name starts with that prefix.
     */
    private static final String PACKAGE_NAME_MAF_UI = "com.nd.smartcan.frame.view";
    private static final String PACKAGE_NAME_MAF_DATACOLLECTION = "com.nd.android.smartcan.datacollection";
    private static final String PACKAGE_NAME_MAF_NETWORK = "com.nd.android.smartcan.network";
    private static final String PACKAGE_NAME_MAF_CORE = "com.nd.smartcan.core";
    private static final String PACKAGE_NAME_APF = "com.nd.smartcan.appfactory";

    /**
     * Built on first request and then shared by every caller; neither default pool counts against
     * the core budget.
     */
    private ExecutorService mDefaultCachedThreadPool;
    private ExecutorService mDefaultFixedThreadPool;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Takes CPU_COUNT minus one, clamped to the range 2 to 4: one CPU gives 2, four give 3, eight
     * or more give 4.
     */
    private static final int DEFAULT_CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));

    /**
     * The outer check skips locking once created; the inner check stops two threads that both saw
     * null from building two managers.
     */
    public static MAFThreadPoolExecutor instance() {
        if (mManager == null) {
            synchronized (MAFThreadPoolExecutor.class) {
                if (mManager == null) {
                    mManager = new MAFThreadPoolExecutor();
                }
            }
        }
        return mManager;
    }

    /**
     * Private so that instance() is the only way to obtain the manager.
     */
    private MAFThreadPoolExecutor() {

    }

    /**
     * 获取固定线程池，使用默认线程工厂类
     *
     * @param nThreads 线程池大小
     * @return
     */
    @Nullable
    public ExecutorService getFixedThreadPool(int nThreads) {
        // Core and maximum are both nThreads over an unbounded queue, so nThreads counts fully
        // against the budget and the result is null once it would pass 100; nThreads of zero
        // throws IllegalArgumentException.
        return getThreadPool(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * 获取固定线程池，使用自定义线程工厂类，来创建线程
     *
     * @param nThreads      线程池大小
     * @param threadFactory 自定义线程工厂类
     * @return
     */
    @Nullable
    public ExecutorService getFixedThreadPool(int nThreads, ThreadFactory threadFactory) {
        // Same as the default fixed pool, but threads come from the given factory, which must not
        // be null.
        return getThreadPool(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
    }

    /**
     * 获取用时创建并可复用的缓存线程池，使用默认线程工厂类；该类建议仅用来处理需要快速返回的轻量型任务
     *
     * @return
     */
    public ExecutorService getCachedThreadPool() {
        // Zero core threads means this pool is never charged to the budget and always returns a
        // pool; threads grow without a bound and die after 60 idle seconds.
        return getThreadPool(0, Integer.MAX_VALUE, DEFAULT_KEEP_ALIVE_TIME, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    }

    /**
     * 获取用时创建并可复用的缓存线程池，使用自定义线程工厂类来创建线程；该类建议仅用来处理需要快速返回的轻量型任务
     *
     * @param threadFactory 自定义线程工厂类
     * @return
     */
    public ExecutorService getCachedThreadPool(ThreadFactory threadFactory) {
        // Same cached setup as above, with threads coming from the caller's factory.
        return getThreadPool(0, Integer.MAX_VALUE, DEFAULT_KEEP_ALIVE_TIME, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), threadFactory);
    }

    /**
     * 构造方法，使用默认线程工厂类
     *
     * @param corePoolSize    核心线程数
     * @param maximumPoolSize 最大线程数
     * @param keepAliveTime   空闲线程会等待这么长的时间,超过时间就会退出
     * @param unit            等待时间的单位
     * @param workQueue       任务队列类型
     * @return 创建的线程池对象
     */
    @Nullable
    public ExecutorService getThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        // Defaults to the MAF thread factory and AbortPolicy, which throws
        // RejectedExecutionException for tasks the pool cannot take.
        return getThreadPool(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new MAFDefaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * 构造方法
     *
     * @param corePoolSize    核心线程数
     * @param maximumPoolSize 最大线程数
     * @param keepAliveTime   空闲线程会等待这么长的时间,超过时间就会退出
     * @param unit            等待时间的单位
     * @param workQueue       任务队列类型
     * @param threadFactory   线程工厂类
     * @return ThreadPoolExecutor 创建的线程池对象
     */
    @Nullable
    public ExecutorService getThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        // Supplies only the AbortPolicy default.
        return getThreadPool(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * 构造方法，使用默认线程工厂类
     *
     * @param corePoolSize    核心线程数
     * @param maximumPoolSize 最大线程数
     * @param keepAliveTime   空闲线程会等待这么长的时间,超过时间就会退出
     * @param unit            等待时间的单位
     * @param workQueue       任务队列类型
     * @param handler         超过时执行的操作
     * @return 创建的线程池对象
     */
    @Nullable
    public ExecutorService getThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        // Supplies only the MAF thread factory default.
        return getThreadPool(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new MAFDefaultThreadFactory(), handler);
    }

    /**
     * 构造方法，使用自定义线程工厂类
     *
     * @param corePoolSize    核心线程数
     * @param maximumPoolSize 最大线程数
     * @param keepAliveTime   空闲线程会等待这么长的时间,超过时间就会退出
     * @param unit            等待时间的单位
     * @param workQueue       任务队列类型
     * @param threadFactory   线程工厂类
     * @param handler         超过时执行的操作
     * @return 创建的线程池对象
     */
    @Nullable
    public ExecutorService getThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {

        /*
         * Below param cannot be negative
         */
        if (corePoolSize < 0 ||
                maximumPoolSize <= 0 ||
                maximumPoolSize < corePoolSize ||
                keepAliveTime < 0) {
            // Rejects, for example, core 5 with maximum 3, or maximum 0, before any budget is
            // charged.
            throw new IllegalArgumentException();
        }

        if (workQueue == null ||
                threadFactory == null ||
                handler == null) {
            // Checked after the numeric limits, so bad numbers win over null arguments.
            throw new NullPointerException();
        }

        // Pools without core threads bypass the budget entirely.
        if (corePoolSize == 0) {
            return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        } else {
            // With 96 already used, a request for 4 brings the total to exactly 100 and is
            // accepted; a later request for 1 would reach 101 and is refused.
            if (mTotalCorePoolSize + corePoolSize <= DEFAULT_TOTAL_CORE_POOL_SIZE) {
                mTotalCorePoolSize += corePoolSize;
                return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
            } else {
                // Logs a warning and returns null, leaving the total untouched, so callers must
                // handle a null pool.
                Log.w(TAG, "\u603b\u6838\u5fc3\u7ebf\u7a0b\u6570\u5df2\u8fbe\u5230\u4e0a\u9650\uff0c\u4e0d\u518d\u521b\u5efa\u65b0\u7684\u7ebf\u7a0b\u6c60\u5bf9\u8c61");
                return null;
            }
        }
    }

    /**
     * 获取默认的固定线程池
     *
     * @return
     */
    public ExecutorService getDefaultFixedThreadPool() {
        if (mDefaultFixedThreadPool == null) {
            // Uses DEFAULT_CORE_POOL_SIZE threads over an unbounded queue, with the platform's
            // default thread factory instead of the MAF one.
            mDefaultFixedThreadPool = new ThreadPoolExecutor(DEFAULT_CORE_POOL_SIZE, DEFAULT_CORE_POOL_SIZE, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }
        return mDefaultFixedThreadPool;
    }

    /**
     * 获取用时创建、可复用、自带回收的默认线程池
     *
     * @return
     */
    public ExecutorService getDefaultCachedThreadPool() {
        // Like the fixed default, this pool is built once and handed to every caller afterward.
        if (mDefaultCachedThreadPool == null) {
            // A SynchronousQueue hands each task straight to a thread, so the pool grows as
            // needed and idle threads exit after the keep-alive time.
            mDefaultCachedThreadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, DEFAULT_KEEP_ALIVE_TIME, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new MAFDefaultThreadFactory());
        }
        return mDefaultCachedThreadPool;
    }

    /**
     * 此方法仅供MAF框架内部使用，构造MAF框架内使用的线程池。使用默认线程工厂类创建线程
     * 该接口限定了其他业务层无法调用，只有处在MAF框架相应包名内的架构层才可以调用
     *
     * @param clazz           框架层模块的类，用来区分具体的调用模块
     * @param corePoolSize    核心线程数
     * @param maximumPoolSize 最大线程数
     * @param keepAliveTime   空闲线程会等待这么长的时间,超过时间就会退出
     * @param unit            等待时间的单位
     * @param workQueue       任务队列类型
     * @return 创建的线程池对象
     */
    public ExecutorService getMAFOnlyThreadPool(Class clazz, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        // Fills in the MAF thread factory and AbortPolicy, then applies the package check.
        return getMAFOnlyThreadPool(clazz, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new MAFDefaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * 此方法仅供MAF框架内部使用，构造MAF框架内使用的线程池。
     * 该接口限定了其他业务层无法调用，只有处在MAF框架相应包名内的架构层才可以调用
     *
     * @param clazz           框架层模块的类，用来区分具体的调用模块
     * @param corePoolSize    核心线程数
     * @param maximumPoolSize 最大线程数
     * @param keepAliveTime   空闲线程会等待这么长的时间,超过时间就会退出
     * @param unit            等待时间的单位
     * @param workQueue       任务队列类型
     * @param threadFactory   线程工厂类
     * @return 创建的线程池对象
     */
    public ExecutorService getMAFOnlyThreadPool(Class clazz, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        // Fills in only AbortPolicy.
        return getMAFOnlyThreadPool(clazz, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * 此方法仅供MAF框架内部使用，构造MAF框架内使用的线程池。
     * 该接口限定了其他业务层无法调用，只有处在MAF框架相应包名内的架构层才可以调用
     *
     * @param clazz           框架层模块的类，用来区分具体的调用模块
     * @param corePoolSize    核心线程数
     * @param maximumPoolSize 最大线程数
     * @param keepAliveTime   空闲线程会等待这么长的时间,超过时间就会退出
     * @param unit            等待时间的单位
     * @param workQueue       任务队列类型
     * @param handler         超过时执行的操作
     * @return 创建的线程池对象
     */
    public ExecutorService getMAFOnlyThreadPool(Class clazz, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        // Fills in only the MAF thread factory.
        return getMAFOnlyThreadPool(clazz, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new MAFDefaultThreadFactory(), handler);
    }

    /**
     * 此方法仅供MAF框架内部使用，构造MAF框架内使用的线程池。
     * 该接口限定了其他业务层无法调用，只有处在MAF框架相应包名内的架构层才可以调用
     *
     * @param clazz           框架层模块的类，用来区分具体的调用模块
     * @param corePoolSize    核心线程数
     * @param maximumPoolSize 最大线程数
     * @param keepAliveTime   空闲线程会等待这么长的时间,超过时间就会退出
     * @param unit            等待时间的单位
     * @param workQueue       任务队列类型
     * @param threadFactory   线程工厂类
     * @param handler         超过时执行的操作
     * @return 创建的线程池对象
     */
    public ExecutorService getMAFOnlyThreadPool(Class clazz, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {

        /*
         * Below param cannot be negative
         */
        if (corePoolSize < 0 ||
                maximumPoolSize <= 0 ||
                maximumPoolSize < corePoolSize ||
                keepAliveTime < 0) {
            // Same numeric limits as getThreadPool, but a pool created here is never charged to
            // the core budget.
            throw new IllegalArgumentException();
        }

        if (workQueue == null ||
                threadFactory == null ||
                handler == null ||
                clazz == null) {
            // Unlike getThreadPool, a null class also throws here, because its package decides the
            // result.
            throw new NullPointerException();
        }

        String packageName = clazz.getPackage().getName();
        // Matching uses contains rather than equality, so a class in com.nd.smartcan.frameimp.view
        // passes through the com.nd.smartcan.frame entry.
        if (packageName.contains(PACKAGE_NAME_MAF_DATACOLLECTION) ||
                packageName.contains(PACKAGE_NAME_MAF_DATATRANSFER) ||
                packageName.contains(PACKAGE_NAME_MAF_CORE) ||
                packageName.contains(PACKAGE_NAME_MAF_DATALAYER) ||
                packageName.contains(PACKAGE_NAME_MAF_FRAME) ||
                packageName.contains(PACKAGE_NAME_MAF_NETWORK) ||
                packageName.contains(PACKAGE_NAME_MAF_UI) ||
                packageName.contains(PACKAGE_NAME_MAF_UTILS) ||
                packageName.contains(PACKAGE_NAME_MAF_THREAD) ||
                packageName.contains(PACKAGE_NAME_APF)) {
            return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        } else {
            // Callers from any other package get null rather than an exception.
            return null;
        }
    }

    //自定义默认线程工厂类
    private static class MAFDefaultThreadFactory implements ThreadFactory {
        /**
         * Static, so every factory instance takes the next number and thread names from different
         * pools stay distinct.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        MAFDefaultThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            // New threads join the security manager's group when one is installed, and otherwise
            // the group of the thread that created this factory.
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            // Produces names like maf-pool-3-thread-1, with the thread counter starting at 1 for
            // each factory.
            namePrefix = "maf-pool-" +
                    poolNumber.getAndIncrement() +
                    "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 passes no stack size hint, so the platform default applies.
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            // New threads inherit daemon status and priority from the creating thread, so both are
            // reset: threads are always non-daemon at normal priority.
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }
}
