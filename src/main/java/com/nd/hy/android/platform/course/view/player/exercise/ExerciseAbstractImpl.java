package com.nd.hy.android.platform.course.view.player.exercise;

import com.nd.up91.module.exercise.strategy.IDataStrategy;
import com.nd.up91.module.exercise.strategy.IViewStrategy;
import com.nd.up91.module.exercise.view.callback.NotifyCallback;

/**
 * The exercise policy a course supplies: the exercise module's data and view strategies and its state
 * notifications in one type, so ExerciseImplProxy can forward both to it.
 */
public abstract class ExerciseAbstractImpl implements IDataStrategy, IViewStrategy, NotifyCallback {
}
