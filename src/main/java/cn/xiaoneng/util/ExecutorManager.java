/*
 * Hands out one shared cached thread pool through a lazily loaded singleton; the pool itself is
 * created by the first getExecutor call.
 */
package cn.xiaoneng.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description: 线程管理器
 */

public class ExecutorManager {

    /**
     * The JVM loads this holder only when getInstance first runs, so the single instance is built
     * lazily and once.
     */
    private static class SingletonHolder {
        private static ExecutorManager instance = new ExecutorManager();
    }

    private ExecutorManager(){

    }

    public static ExecutorManager getInstance(){
        return SingletonHolder.instance;
    }

    ExecutorService executor = null;

    public ExecutorService getExecutor(){
        if(executor == null){
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }
}
