package com.nd.hy.android.hermes.assist.callback;

/**
 * @ Description:  完成回调监听
 */

public interface OnCompleteListener {
    /**
     * 完成
     */
    void onComplete();
}
