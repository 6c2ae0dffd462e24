/*
 * Kind of a resource; each constant carries its type icon level, from 0 for VIDEO up to 5 for
 * UNKNOWN, in declaration order.
 */
package com.nd.hy.android.platform.course.view.model;

/**
 * 平台资源类型；下载处理器按枚举名（name()）登记，所以名字即任务里记录的类型。
 * resLevel 是目录列表里类型图标（level-list）的级别。
 */
public enum ResourceType {
    VIDEO(0), DOCUMENT(1), EXERCISE(2), PAPER(3), LIVE(4), UNKNOWN(5);

    private int resLevel;

    ResourceType(int resLevel) {
        this.resLevel = resLevel;
    }

    public int getResLevel() {
        return resLevel;
    }
}
