package com.nd.smartcan.core.restful;

/**
 * @brief 从业务逻辑上模拟出请求对象,只用来获取请求的内容,不负责发送请求。
 */
public class ClientResourceSimulate extends ClientResource {

    /**
     * @brief 构造函数.
     * @param ref 引用对象.
     */
    public ClientResourceSimulate(String ref) {
        // Built like a normal resource so the same option and header logic runs, but it is only
        // used to read the request data.
        super(ref);
    }

    /**
     * A simulated request never goes through the network interceptor, so the interceptor's own
     * headers are not added twice.
     */
    @Override
    public boolean isUseNetworkInterceptor() {
        // MafInterceptor builds this object inside an OkHttp interceptor; returning true here
        // could make the interceptors call each other.
        return false;
    }
}
