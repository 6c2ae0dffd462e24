package com.hy.up91.android.edu.service.model.module;

/**
 * The race module of a course.
 */
public class ModuleRace extends CourseModule {
}
