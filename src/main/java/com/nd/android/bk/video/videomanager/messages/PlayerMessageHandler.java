package com.nd.android.bk.video.videomanager.messages;

/**
 * @description 播放器 messageHandler 基础类
 */

public interface PlayerMessageHandler {
    /**
     * 执行消息
     */
    void run();

    /**
     * 正在执行
     */
    void dispatchPending();

    /**
     * 执行完成
     */
    void dispatchCompleted();
}
