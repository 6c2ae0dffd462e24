package cn.xiaoneng.model;

import cn.xiaoneng.core.ChatManager;

/**
 * 核心访问器类
 */
public class CoreAccessor {
    /**
     * 获得一个 ChatManager 的实例
     *
     * @return ChatManager
     */
    public static ChatManager getCore() {
        // Static shortcut so model classes reach the singleton without holding a reference.
        return ChatManager.getInstance();
    }
}
