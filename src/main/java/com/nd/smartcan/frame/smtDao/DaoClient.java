/*
 * Holds fixed configuration for Dao requests and acts as the factory that turns a DaoRequest into
 * a runnable call. A Builder collects timeouts, retry settings, interceptors and the cache
 * executor, and build() copies them into a DaoClient. Each DaoRealCall reads the client's getters
 * when it assembles its interceptor chain. The dispatcher and the event listener factory are
 * created inside the builder and shared by every call made from the same client, so the
 * dispatcher's limit on running requests applies across all of them.
 */
package com.nd.smartcan.frame.smtDao;

import com.nd.smartcan.datatransfer.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Dao框架管理者 每个Dao请求需要由框架管理者来处理.
 * 可以用于设置和配置Dao请求的一般内容
 */
public final class DaoClient implements ICall.Factory {
    private final boolean retryOnConnectionFailure; // 连接失败是否继续尝试重连标志
    private final long connectTimeout; // 连接超时时间
    private final long readTimeout; // 读取超时时间
    private final long writeTimeout; // 写入超时时间
    private final int retryTime; // 重连接次数
    private final DaoEventListener.Factory eventListenerFactory; // 监听器工厂类
    private final DaoDispatcher dispatcher; // 调度进程分发Dao请求
    private final List<IDaoInterceptor> interceptors; // 定制化拦截处理器列表
    private final List<IDaoInterceptor> networkInterceptors; // 请求网络拦截器列表
    private final Executor cacheExecutor; // 线程池工具类
    private final boolean asyncSaveCache; // 异步保存缓存标志

    /**
     * 使用默认属性创建Dao管理者
     */
    public DaoClient() {
        // The defaults are 10000 for each timeout, 5 retries, retry enabled, asynchronous cache
        // saving, the no-op listener, and a fresh dispatcher and cache executor.
        this(new Builder());
    }

    @Override
    public ICall newCall(DaoRequest request) {
        // Each call receives the client itself, so it reads this client's dispatcher, interceptor
        // lists and timeouts while it runs.
        return DaoRealCall.newDaoRealCall(this, request);
    }

    /**
     * Dao框架管理者初始化
     * @param builder 框架管理者属性集
     */
    DaoClient(Builder builder) {
        this.retryOnConnectionFailure = builder.retryOnConnectionFailure;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
        this.retryTime = builder.retryTime;
        this.eventListenerFactory = builder.eventListenerFactory;
        this.dispatcher = builder.dispatcher;
        // Because the builder's lists are copied, interceptors added to the builder after build()
        // never reach this client. The unmodifiable wrapper makes interceptors() read-only for
        // callers.
        this.interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
        this.networkInterceptors = Collections.unmodifiableList(new ArrayList<>(builder.networkInterceptors));
        this.cacheExecutor = builder.cacheExecutor;
        this.asyncSaveCache = builder.asyncSaveCache;
    }

    /** 是否打开连接重连功能 */
    public boolean retryOnConnectionFailure() {
        return retryOnConnectionFailure;
    }

    /** 获取重连接次数 */
    public int retryTime() {
        return retryTime;
    }

    /** 默认的连接超时时间 */
    public long connectTimeoutMillis() {
        return connectTimeout;
    }

    /** 默认的读取超时时间 */
    public long readTimeoutMillis() {
        return readTimeout;
    }

    /** 默认的写入超时时间 */
    public long writeTimeoutMillis() {
        return writeTimeout;
    }

    /** 默认的监听器工厂 */
    public DaoEventListener.Factory eventListenerFactory() {
        return eventListenerFactory;
    }

    /** 框架调度进程管理者 */
    public DaoDispatcher dispatcher() {
        return dispatcher;
    }

    /**
     * 获取可配置化用户定制的拦截器
     * 该列表当中的拦截器用于在拦截器链中最前的位置添加/修改Dao的请求与响应
     */
    public List<IDaoInterceptor> interceptors() {
        return interceptors;
    }

    /**
     * 获取可配置化用户定制的请求网络拦截器
     * 该列表当中的拦截器位于数据解析拦截器之后、网络访问拦截器之前
     */
    public List<IDaoInterceptor> networkInterceptors() {
        return networkInterceptors;
    }

    /** 缓存线程池 */
    public Executor cacheExecutor() {
        return cacheExecutor;
    }

    /** 获取是否异步保存缓存的标志 */
    public boolean isAsyncSaveCache() {
        return asyncSaveCache;
    }

    /**
     * DaoClient生成工厂
     * 用于配置DaoClient属性，如超时时间等
     */
    public static final class Builder {
        Executor cacheExecutor; // 线程池
        final List<IDaoInterceptor> interceptors = new ArrayList<>(); // 拦截器
        final List<IDaoInterceptor> networkInterceptors = new ArrayList<>(); // 网络处理拦截器

        boolean retryOnConnectionFailure = true; // 连接失败是否继续重试标志位
        /**
         * Timeouts are stored as int here and widened to long by the DaoClient constructor.
         */
        int connectTimeout = 10000; // 连接超时时间
        int readTimeout = 10000; // 读取超时时间
        int writeTimeout = 10000; // 写入超时时间
        int retryTime = 5; // 重连接次数
        /**
         * There is no setter for this field, so every client built here uses the no-op listener
         * NONE, and that one instance is handed to every call.
         */
        final DaoEventListener.Factory eventListenerFactory = DaoEventListener.factory(DaoEventListener.NONE); // 监听器工厂类
        /**
         * The dispatcher is created once per Builder, so two clients built from the same Builder
         * share one dispatcher and its running and waiting queues.
         */
        final DaoDispatcher dispatcher = new DaoDispatcher(); // 调度进程分发Dao请求
        boolean asyncSaveCache = true; // 保存缓存内容为异步执行

        public Builder() {
            // This runs before any setter, so cacheExecutor already holds a default when
            // configuration starts; cacheExecutor(...) replaces it.
            initEmptyFieldsWithDefaultValues();
        }

        /**
         * 设置是否打开连接重连功能
         */
        public Builder retryOnConnectionFailure(Boolean retry) {
            // The Boolean argument is unboxed here, so passing null throws NullPointerException.
            this.retryOnConnectionFailure = retry;
            return this;
        }

        /**
         * 设置连接超时时间
         */
        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /**
         * 设置读取超时时间
         */
        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        /**
         * 设置写入超时时间
         */
        public Builder writeTimeout(int writeTimeout) {
            this.writeTimeout = writeTimeout;
            return this;
        }

        /**
         * 设置连接重连次数
         */
        public Builder retryTime(int retryTime) {
            this.retryTime = retryTime;
            return this;
        }

        /**
         * 添加可定制用户拦截器
         */
        public Builder addInterceptor(IDaoInterceptor interceptor) {
            if (interceptor == null) {
                throw new IllegalArgumentException("interceptor == null");
            }
            // User interceptors run in the order they are added, ahead of every built-in
            // interceptor in the chain.
            interceptors.add(interceptor);
            return this;
        }

        /**
         * 添加请求网络拦截器
         */
        public Builder addNetworkInterceptor(IDaoInterceptor interceptor) {
            if (interceptor == null) {
                throw new IllegalArgumentException("interceptor == null");
            }
            // Network interceptors run after the data parser interceptor and just before the
            // built-in network interceptor, in the order they are added.
            networkInterceptors.add(interceptor);
            return this;
        }

        /**
         * 设置缓存线程池
         */
        public Builder cacheExecutor(Executor cacheExecutor) {
            this.cacheExecutor = cacheExecutor;
            return this;
        }

        /**
         * 保存缓存数据设置
         *
         * @param asyncSaveCache true: 需要异步保存   false: 不需要异步保持
         */
        public Builder asyncSaveCache(boolean asyncSaveCache) {
            this.asyncSaveCache = asyncSaveCache;
            return this;
        }

        /**
         * The builder can still be used afterwards. A later build() copies the interceptor lists
         * again but reuses the same dispatcher and executor.
         */
        public DaoClient build() {
            return new DaoClient(this);
        }

        /**
         * 初始化部分属性值
         */
        private void initEmptyFieldsWithDefaultValues() {
            if (cacheExecutor == null) {
                //配置缓存线程池，FIFO模式
                cacheExecutor = DaoUtils.createExecutor(5, 2, QueueProcessingType.FIFO);
            }
        }
    }
}
