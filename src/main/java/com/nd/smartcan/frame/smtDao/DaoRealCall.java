/*
 * Runs one DaoRequest through a fixed chain of interceptors, either on the caller's thread through
 * execute() or on the dispatcher's pool through the inner AsyncCall. Both paths build the chain
 * from the client's user interceptors, the built-in preprocessing, cache, parsing and network
 * interceptors, and the client's network interceptors. Both are tracked by the client's
 * DaoDispatcher while running and removed through finished() afterwards. Cancellation is a flag in
 * an Interrupt object, set by cancel().
 */
package com.nd.smartcan.frame.smtDao;

import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.restful.Status;
import com.nd.smartcan.frame.smtDao.cache.DaoCacheInterceptor;
import com.nd.smartcan.frame.smtDao.cache.QueryCacheInterceptor;
import com.nd.smartcan.frame.smtDao.dataParser.DaoDataParserInterceptor;
import com.nd.smartcan.frame.smtDao.network.DaoNetWorkInterceptor;
import com.nd.smartcan.frame.smtDao.preprocess.DaoPreProcessInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** 默认的Dao请求处理类 */
final class DaoRealCall implements ICall {
    private final DaoClient client; // Dao请求者
    private final Interrupt interrupt; // 中断请求对象
    private DaoEventListener eventListener; // Dao事件接口
    private final DaoRequest originalRequest; // 请求内容
    private boolean executed; // 是否执行标志

    /**
     * The constructor is private, so calls come only from newDaoRealCall(), which sets
     * eventListener before returning; execute() uses that listener straight away.
     */
    private DaoRealCall(DaoClient client, DaoRequest originalRequest) {
        this.client = client;
        this.originalRequest = originalRequest;
        this.interrupt = new Interrupt(); // 初始化中断处理
    }

    /**
     * 执行Dao单元请求
     * @throws ResourceException
     */
    @Override
    public DaoResponse execute() throws ResourceException {
        // 监听同步是否已经同步或者执行中
        synchronized (this) {
            // A call can run only once. The flag is set under the lock, so if two threads race
            // into execute() only one proceeds and the other gets IllegalStateException.
            if (executed) throw new IllegalStateException("Already Executed");
            executed = true;
        }
        this.eventListener.callStart(this); // 通知请求开始
        // The call is registered so the dispatcher's cancelAll() can reach it while it runs. The
        // finally block removes it again, so these two steps must stay paired.
        this.client.dispatcher().executed(this); // 通过调度将同步Dao请求入队
        try {
            DaoResponse response = getResponseWithInterceptorChain(); // 执行结果
            // A null result is reported with status 1101 "Canceled", the same status the async
            // path uses for a cancelled call.
            if (null == response) throw new ResourceException(new Status(1101, "Canceled")); // 结果为空通告错误
            return response;
        } catch (ResourceException e) {
            // Only a ResourceException notifies the listener; it is then rethrown unchanged to the
            // caller.
            this.eventListener.callFailed(this, e); // 通知请求失败
            throw e; // 通知调用者失败信息
        } finally {
            this.client.dispatcher().finished(this); // 同步移除Dao请求
        }
    }

    /**
     * 当前Dao操作是否已经执行过
     */
    @Override
    public boolean isExecuted() {
        return executed;
    }

    /**
     * 取消该Dao操作
     */
    public void cancel() {
        // This only sets the flag. The running chain is not stopped here; code must read
        // isCanceled() to react.
        interrupt.cancel();
    }

    /**
     * 判断该Dao操作是否已被取消
     */
    public boolean isCanceled() {
        return interrupt.isCanceled();
    }

    /**
     * Dao请求内容
     */
    @Override
    public DaoRequest request() {
        return originalRequest;
    }

    /**
     * 获取Dao请求线程池
     */
    @Override
    public Executor getSelfExecutor() {
        return client.cacheExecutor();
    }

    /**
     *  是否异步保存缓存
     */
    @Override
    public boolean isAsyncSaveCache() {
        return client.isAsyncSaveCache();
    }

    /**
     * 生成默认的DaoRealCall请求操作
     * 将Dao事件注册
     * @param client Dao框架配置属性
     * @param request Dao请求内容
     */
    static DaoRealCall newDaoRealCall(DaoClient client, DaoRequest request) {
        // 生成请求配置属性
        final DaoRealCall call = new DaoRealCall(client, request);

        // 注册DaoEvent事件
        call.eventListener = client.eventListenerFactory().create(call);
        return call;
    }

    /**
     * 根据DaoClient初始化执行Dao请求拦截流程
     * @throws ResourceException
     */
    DaoResponse getResponseWithInterceptorChain() throws ResourceException {
        // 初始化用户拦截器
        List<IDaoInterceptor> interceptors = new ArrayList<>();
        // User interceptors come first, so they see the request before preprocessing and caching.
        // For example, with one user interceptor and one network interceptor the chain holds 7
        // entries: user, preprocess, query cache, cache, parser, network interceptor, built-in
        // network.
        interceptors.addAll(this.client.interceptors()); // 添加可配置化用户定制的拦截器

        // 自动初始化一些框架操作
        interceptors.add(new DaoPreProcessInterceptor());  // 请求预处理
        interceptors.add(new QueryCacheInterceptor()); // 查询缓存
        interceptors.add(new DaoCacheInterceptor()); // 缓存处理
        interceptors.add(new DaoDataParserInterceptor()); // 请求结果解析
        interceptors.addAll(this.client.networkInterceptors()); // 添加请求网络拦截器
        interceptors.add(new DaoNetWorkInterceptor()); // 添加网络访问拦截器

        // 责任链请求处理数据和更改请求内容
        IDaoInterceptor.IDaoChain chain = new DaoRealInterceptorChain(
                interceptors // 注册拦截器
                , 0 // 定义拦截器在责任链的位置，从0开始
                , this.originalRequest // 定义Dao请求内容，可以更改
                , this // Dao请求对象，全局操作
                , this.eventListener // 注册事件
                , this.client.connectTimeoutMillis() // 请求连接超时时间
                , this.client.readTimeoutMillis() // 请求读取数据超时时间
                , this.client.writeTimeoutMillis() // 请求写入数据超时时间
                , this.client.retryTime() // 请求重试次数
                , this.client.retryOnConnectionFailure()); // 打开连接失败尝试继续连接
        // The chain starts at index 0 with the original request, and each interceptor may pass a
        // changed request on to the next.
        return chain.process(this.originalRequest);
    }

    /**
     * 异步请求Dao操作
     */
    final class AsyncCall extends MafNamedRunnable {
        private final ICallback responseCallback; // 请求结果回调事件

        AsyncCall(ICallback responseCallback) {
            // The runnable's name is built from the request URL when the AsyncCall is created.
            super("cacheDao " + originalRequest.url());
            this.responseCallback = responseCallback;
        }

        /**
         * @return 获取异步请求中的Dao请求对象
         */
        DaoRequest request() {
            return originalRequest;
        }

        /**
         * @return 返回异步请求Dao操作对象
         */
        DaoRealCall get() {
            return DaoRealCall.this;
        }

        /**
         * 执行异步Dao请求操作
         */
        @Override protected void execute() {
            try {
                DaoResponse response = getResponseWithInterceptorChain();
                // Cancellation is checked only after the whole chain has returned. The response is
                // then dropped and a 1101 "Canceled" failure is reported instead.
                if (interrupt.isCanceled()) { // 请求是否被取消
                    responseCallback.onFailure(
                            DaoRealCall.this
                            , new ResourceException(new Status(1101, "Canceled"))
                    );
                } else {
                    // 采用回调函数通知结果 Dao操作
                    responseCallback.onResponse(DaoRealCall.this, response);
                }
            } catch (ResourceException e) {
                responseCallback.onFailure(DaoRealCall.this, e);
            } finally {
                // finished() is called even after a failure, so the dispatcher frees the slot and
                // can promote a waiting call.
                client.dispatcher().finished(this); // 将异步请求从队列中移除
            }
        }
    }
}
