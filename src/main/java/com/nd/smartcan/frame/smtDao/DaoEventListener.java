/*
 * Callback hooks for the life of a Dao call. Each hook does nothing by default, so subclasses
 * override only what they need, and a Factory supplies a listener for each call.
 */
package com.nd.smartcan.frame.smtDao;

import com.nd.smartcan.core.restful.ResourceException;

/**
 * 关于Dao请求的监听器
 * <p><p>虚拟方法的实现尽量简单因为这些都是处理Dao请求时同步调用
 * <p><p>实现方法必须要线程安全
 */
public abstract class DaoEventListener {
    /** 不做任何处理的缺省监听器 */
    public static final DaoEventListener NONE = new DaoEventListener() {};

    /** 生成总是返回指定监听器的工厂 */
    static Factory factory(final DaoEventListener listener) {
        // The factory ignores the call and returns the same listener every time, so that one
        // instance is shared by concurrent calls.
        return new Factory() {
            @Override public DaoEventListener create(ICall call) {
                return listener;
            }
        };
    }

    /* 为每个Dao请求创建监听器的工厂 */
    public interface Factory {
        /** 创建监听器 */
        DaoEventListener create(ICall call);
    }

    /**
     * 在请求开始时调用
     * @param call Dao请求内容
     */
    public void callStart(ICall call) {}

    /** 发生错误退出调用，表示不再调用其他方法 */
    public void callFailed(ICall call, ResourceException e) {}

    /**
     * 当响应完成调用
     */
    public void callEnd(ICall call) {}
}
