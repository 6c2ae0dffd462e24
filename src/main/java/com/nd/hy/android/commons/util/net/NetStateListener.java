package com.nd.hy.android.commons.util.net;

/**
 * 网络状态监听
 */
public interface NetStateListener {

    /**
     * 网络状态发生改变事时调用
     * @param state 当前网络状态
     */
    void onNetStateChanged(NetStateManager.NetState state);
}
