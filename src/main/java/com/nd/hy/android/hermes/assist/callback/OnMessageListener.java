package com.nd.hy.android.hermes.assist.callback;

/**
 * @ Description: 消息回调监听
 */

public interface OnMessageListener {

    /**
     * 消息的具体内容
     * @param message 消息体
     */
    void onMessage(String message);

    /**
     * 取消
     */
    void onCancel();
}
