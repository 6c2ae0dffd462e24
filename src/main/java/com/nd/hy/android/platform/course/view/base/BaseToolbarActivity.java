package com.nd.hy.android.platform.course.view.base;

/**
 * 带 Toolbar 的课程模块基类 Activity：布局里放 Toolbar，由子类设为 ActionBar（见 CourseStudyActivity）。
 */
public abstract class BaseToolbarActivity extends BaseCourseActivity {
}
