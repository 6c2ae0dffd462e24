package com.nd.sdp.android.serviceloader;

import java.util.Iterator;

/**
 * 用于加载服务的组件
 */
public interface ServiceLoader<S> {

    /**
     * 获取服务接口的迭代器
     * @return 服务接口的迭代器
     */
    Iterator<S> iterator();
}
