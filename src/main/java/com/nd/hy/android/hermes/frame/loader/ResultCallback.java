package com.nd.hy.android.hermes.frame.loader;

/**
 * 结果回调
 *
 * @param <T> Deliver的数据结构
 */
public interface ResultCallback<T> {
    /**
     * 结果回调函数
     */
    void onResult(T data);
}
