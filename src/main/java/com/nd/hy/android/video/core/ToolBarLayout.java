package com.nd.hy.android.video.core;

/**
 * 标记这个布局类是工具条布局
 *
 */
public interface ToolBarLayout {

    /**
     * 工具条是否显示
     *
     * @return 是否显示
     */
    boolean isToolBarVisible();

    /**
     * 高度
     *
     * @return 该布局View的高度
     */
    int getHeight();
}
