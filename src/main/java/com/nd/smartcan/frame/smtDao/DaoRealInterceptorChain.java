/*
 * Walks a list of interceptors one step at a time; each step is a new chain object that knows its
 * own position. process() gives the interceptor at the current index a new chain pointing at the
 * next index. That chain carries the possibly changed request along with the same call, listener,
 * timeouts and retry settings. Each interceptor therefore decides whether to continue, and with
 * which request.
 */
package com.nd.smartcan.frame.smtDao;

import com.nd.smartcan.core.restful.ResourceException;

import java.util.List;

final class DaoRealInterceptorChain implements IDaoInterceptor.IDaoChain {
    private final ICall call; // Dao执行请求内容
    private final int index; // 当前执行链的索引
    private final DaoRequest request; // 请求内容
    private final List<IDaoInterceptor> interceptors; // 拦截器列表
    private final int retryTime; // 重连次数
    private final long connectTimeout; // 连接超时时间
    private final long readTimeout; // 读取超时时间
    private final long writeTimeout; // 写入超时时间
    private final boolean retryOnConnectionFailure; // 连接失败是否继续重新连接
    private final DaoEventListener eventListener; // Dao事件广播接口
    private int calls; // process被调用的次数

    public DaoRealInterceptorChain(List<IDaoInterceptor> interceptors
            , int index
            , DaoRequest request
            , ICall call
            , DaoEventListener eventListener
            , long connectTimeout
            , long readTimeout
            , long writeTimeout
            , int retryTime
            , boolean retryOnConnectionFailure
    ) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
        this.call = call;
        this.eventListener = eventListener;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
        this.retryTime = retryTime;
        this.retryOnConnectionFailure = retryOnConnectionFailure;
    }

    @Override
    public DaoRequest request() {
        return this.request;
    }

    @Override
    public DaoResponse process(DaoRequest request) throws ResourceException {
        // The last interceptor must produce its response itself. Calling process() on the chain it
        // received, whose index equals the list size, throws AssertionError. For example, with 7
        // interceptors the one at index 6 gets a chain with index 7.
        if (this.index >= this.interceptors.size()) throw new AssertionError();

        // The count covers this step only; each new chain object starts at zero.
        this.calls++;

        //保证拦截器顺序执行，每执行一个拦截器index+1
        DaoRealInterceptorChain next = new DaoRealInterceptorChain(this.interceptors
                , this.index + 1 // Dao拦截器链位置更改
                , request // 执行拦截所需请求内容
                , this.call
                , this.eventListener
                , this.connectTimeout
                , this.readTimeout
                , this.writeTimeout
                , this.retryTime
                , this.retryOnConnectionFailure
        );

        IDaoInterceptor interceptor = this.interceptors.get(this.index); // 获取当前位置的拦截处理器
        DaoResponse response = interceptor.intercept(next); // 执行拦截操作接口
        // A null response is rejected here, naming the interceptor by its string form, so
        // process() either returns a response or throws.
        if (null == response) throw new NullPointerException("interceptor " + interceptor + " returned null");

        return response;
    }

    @Override
    public long connectTimeoutMillis() {
        return this.connectTimeout;
    }

    @Override
    public long readTimeoutMillis() {
        return this.readTimeout;
    }

    @Override
    public long writeTimeoutMillis() {
        return this.writeTimeout;
    }

    @Override
    public int maxRetryTime() {
        return this.retryTime;
    }

    @Override
    public boolean retryOnConnectionFailure() {
        return this.retryOnConnectionFailure;
    }

    @Override
    public ICall call() {
        return this.call;
    }
}
