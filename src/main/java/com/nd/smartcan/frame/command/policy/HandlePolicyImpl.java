/*
 * Defines two message handling policies as enum constants that differ only in getExecutor():
 * INSTANT hands out one shared static pool, while REQUEST returns null.
 */
package com.nd.smartcan.frame.command.policy;

import com.nd.smartcan.thread.MAFThreadPoolExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * <p>Description: 消息处理策略实现</p>
 */
public enum HandlePolicyImpl implements HandlePolicy {
    /**
     * 消息立即处理，不需要加入队列
     */
    INSTANT {
        @Override
        public Executor getExecutor() {
            // Every call returns the same pool, built once with this class as its key, sizes 3 and
            // 3, zero keep-alive in milliseconds and an unbounded linked queue.
            return INSTANT_DEFAULT_EXECUTOR;
        }
    },

    /**
     * 消息先加入队列等待处理
     */
    REQUEST {
        @Override
        public Executor getExecutor() {
            /*不提供默认线程池*/
            return null;
        }
    };

    /**
     * 立即处理的默认线程池，最多3个线程
     */
    public static final Executor INSTANT_DEFAULT_EXECUTOR = MAFThreadPoolExecutor.instance().getMAFOnlyThreadPool(
            HandlePolicyImpl.class   //以本类作为线程池标识
            , 3
            , 3
            , 0L
            , TimeUnit.MILLISECONDS
            , new LinkedBlockingQueue<Runnable>());
}
