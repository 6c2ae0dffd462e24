/*
 * Defines the resource actions that the expander passes to plugins before and after they happen.
 */
package com.nd.hy.android.platform.course.view.expand.listener;

/**
 * 资源监听器
 *
 */
public interface OnResourceListener {


    enum Action {
        /**
         * 打开资源
         */
        OPEN,
        /**
         * 关闭资源
         */
        CLOSE,
        /**
         * 下载资源
         */
        DOWNLOAD,
    }
}
