package com.hy.up91.android.edu.service.model.module;

/**
 * The chapter-practice module of a course.
 */
public class Chapter extends CourseModule {
}
