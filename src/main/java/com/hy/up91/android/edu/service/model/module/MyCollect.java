/*
 * Course module for the user's collection, with type -1 and its title set in the constructor.
 */
package com.hy.up91.android.edu.service.model.module;

/**
 * 我的收藏
 *
 */
public class MyCollect extends CourseModule {
    private static final int TYPE_COLLECT = -1;

    public MyCollect() {
        setType(TYPE_COLLECT);
        setTitle("我的收藏");
    }
}
