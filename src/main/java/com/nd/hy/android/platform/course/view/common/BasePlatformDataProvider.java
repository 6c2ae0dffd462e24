package com.nd.hy.android.platform.course.view.common;

import com.nd.hy.android.platform.course.view.model.PlatformCatalog;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;

import java.io.Serializable;

import rx.Observable;

/**
 * Each call returns an observable of type Observable for the course info and the root of the catalog
 * tree.
 */
public abstract class BasePlatformDataProvider implements Serializable {

    /**
     * 获取课程信息
     */
    public abstract Observable<PlatformCourseInfo> getCourseInfo();

    /**
     * 获取课程目录树
     */
    public abstract Observable<PlatformCatalog> getRootCatalog();
}
