/*
 * Study state of a resource, each constant carrying the level, 1 to 3, of its progress icon.
 */
package com.nd.hy.android.platform.course.view.model;

/**
 * 资源的学习状态；resLevel 是目录列表里进度图标（level-list）的级别：1 未学，2 学习中，3 已学完。
 */
public enum ResourceStatus {
    UNDO(1), STUDYING(2), FINISH(3);

    private int resLevel;

    ResourceStatus(int resLevel) {
        this.resLevel = resLevel;
    }

    public int getResLevel() {
        return resLevel;
    }
}
